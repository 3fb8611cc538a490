/*
 * Carries a paper's details for printing, with its PrintTitle entries in titleList. Unlike Paper,
 * it reports no item type, and paperName is its only property that can be reassigned after
 * construction.
 */
package com.elrelio.service_lib.api.bean

data class PaperPrint(
    val avgScore: Int,
    val difficult: Int,
    val difficultName: String,
    val fileUrl: String,
    val id: Int,
    val knowId: Int,
    val maxScore: Int,
    val needOptionList: Boolean,
    val numSubmit: Int,
    val paperCnt: Int,
    val paperDesc: String,
    var paperName: String,
    val score: Int,
    val scoreName: String,
    val sortFlag: Int,
    val storeId: Int,
    val storeType: Int,
    val subject: Int,
    val timeLong: Int,
    val titleList: List<PrintTitle>
)

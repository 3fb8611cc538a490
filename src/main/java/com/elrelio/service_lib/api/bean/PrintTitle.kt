/*
 * Immutable record for a titled group of questions that embeds its PrintQues entries directly.
 */
package com.elrelio.service_lib.api.bean

/**
 * quesCnt is stored separately, so nothing here keeps it equal to quesList.size.
 */
data class PrintTitle(
    val description: String,
    val id: Int,
    val isEdit: Boolean,
    val name: String,
    val paperId: Int,
    val quesCnt: Int,
    val quesList: List<PrintQues>,
    val quesScore: Int,
    val quesType: Int,
    val quesTypeName: String,
    val sortFlag: Int,
    val style: Int
)

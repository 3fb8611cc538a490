/*
 * Immutable record of one exam year's progress: finished and unfinished counts, status flags, tip
 * and rule texts, and its list of Exam entries.
 */
package com.elrelio.service_lib.api.bean

data class AistKnowExamBean(
    val curFlag: Int?,
    val examList: List<Exam>?,
    val examYear: Int?,
    val finishCnt: Int?,
    val finishStatus: Int?,
    val id: Int?,
    val isDel: Int?,
    val remark: String?,
    val tipContent: String?,
    val tipMessage: String?,
    val unfinishCnt: Int?,
    val updateTime: String?,
    val updater: String?,
    val userid: Int?,
    val uuid: String?,
    val version: Int?,
    val year: String?,
    val ruleContent: String?
)

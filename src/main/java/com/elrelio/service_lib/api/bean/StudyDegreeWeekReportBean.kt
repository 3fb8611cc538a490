/*
 * Holds one weekly study report for a subject: scores and how they changed, the week's question
 * counts, and lists of weak points, special items and trend entries.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every property is nullable, so any value may be absent and callers must check each one before
 * use.
 */
data class StudyDegreeWeekReportBean(
    val beginTime: Long?,
    val changeScore: Int?,
    val changeScoreName: String?,
    val courseTimeWeek: String?,
    val createTime: String?,
    val creater: String?,
    val feebleList: List<Feeble>?,
    val id: Int?,
    val natureWeekNum: Int?,
    val planStudy: String?,
    val predictScore: Int?,
    val predictScoreName: String?,
    val quesCntWeek: String?,
    val quesErrorWeek: Int?,
    val quesRightWeek: Int?,
    val remark: String?,
    val specialList: List<Special>?,
    val subjectId: Int?,
    val summaryCondition: String?,
    val trendList: List<Trend>?,
    val updateTime: String?,
    val updater: String?,
    val userid: Int?,
    val version: Int?,
    val weekStart: String?,

    val predictScoreMax: Int?,

    val dateSpan: String?,

    val conditionFlag:Int?

)

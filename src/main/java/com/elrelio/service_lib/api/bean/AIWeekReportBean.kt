/*
 * Holds one weekly report as plain data: scores, weekly question counts, study time, daily time
 * entries, special items and trend items, keyed by user, subject and week, with no behaviour of
 * its own.
 */
package com.elrelio.service_lib.api.bean

/**
 * Every property is nullable, so each reader must handle null, and as a data class its equality
 * and copy cover all constructor properties, lists included.
 */
data class AIWeekReportBean(
    val beginTime: Long?,
    val changeScore: Int?,
    val changeScoreName: String?,
    val conditionFlag: Int?,
    val courseTimeWeek: String?,
    val courseTimeWeekName: String?,
    val courseTimeWeekUnit: String?,
    val createTime: String?,
    val creater: String?,
    val dailyTimeLongList: List<AIWeekReportDailyTimeBean>?,
    val dateSpan: String?,
    val id: Int?,
    val natureWeekNum: Int?,
    val percentRank: Int?,
    val planStudy: String?,
    val predictScore: Int?,
    val predictScoreMax: Int?,
    val predictScoreName: String?,
    val quesCntWeek: String?,
    val quesErrorWeek: Int?,
    val quesRightWeek: Int?,
    val remark: String?,
    val rightRatio: String?,
    val specialList: List<Special>?,
    val subjectId: Int?,
    val summaryCondition: String?,
    val trendList: List<Trend>?,
    val updateTime: String?,
    val updater: String?,
    val userid: Int?,
    val version: Int?,
    val weekStart: String?,

    val feebleEnable: Boolean?,
    val plusUserFlag: Boolean?
)

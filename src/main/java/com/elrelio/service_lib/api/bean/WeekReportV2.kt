/*
 * Holds one week's report values in a Kotlin data class, whose equals, hashCode and copy compare
 * and duplicate every field.
 */
package com.elrelio.service_lib.api.bean

/**
 * dailyList cannot be reassigned, but its elements can still change, which alters the results of
 * equals and hashCode.
 */
data class WeekReportV2(
        val stimulateInfo: String,
        val courseTimeWeek: Long,
        val courseTimeWeekName: String,
        val courseTimeWeekSuffix: String,
        val courseTimeWeekPercent: Long,
        val courseTimeWeekRank: Long,
        val courseTimeWeekRankName: String,
        val dailyList: MutableList<WeekReportItem>,
        val maxCourseTime: Int,
        val quesCntWeek: Long,
        val quesCurrectRatio: String,
        val quesErrorWeek: Long,
        val weekEnd: String,
        val weekStart: String,
        val weekFormatName: String
)

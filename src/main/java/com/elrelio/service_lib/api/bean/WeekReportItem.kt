/*
 * A plain value of five fields; equality, hashing and copy use all of them.
 */
package com.elrelio.service_lib.api.bean

data class WeekReportItem(
    val courseTime: Int,
    val courseTimeName: String,
    val courseTimeSuffix: String,
    val studyDayName: String,
    val studyDayWeekName: String
)

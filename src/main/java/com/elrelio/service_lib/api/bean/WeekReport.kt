/*
 * Carries one weekly report as a value; the data class derives equality, hashing, toString and
 * copy from all properties.
 */
package com.elrelio.service_lib.api.bean

/**
 * createTime and updateTime are typed Any, so they accept values of any type.
 */
data class WeekReport(
    val attendanceNum: Int,
    val courseTimeList: MutableList<InsistCourseTime>,
    val courseTimeWeek: String,
    val courseTimeWeekName: String,
    val courseTimeWeekHour: String,
    val createTime: Any,
    val creater: String,
    val id: Int,
    val quesCntWeek: Int,
    val remark: String,
    val taskNumAll: Int,
    val taskNumFinish: Int,
    val updateTime: Any,
    val updater: String,
    val userid: Int,
    val version: Int,
    val weekNumGxt: Int,
    val weekStart: String,
    val weekStartName: String,
    val genkePercent: String
)

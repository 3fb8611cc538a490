/*
 * Holds study statistics as read-only, non-null values, each course time count paired with a
 * String name field beside it.
 */
package com.elrelio.service_lib.api.bean

data class StudyStatistic(
    val courseTimeToday: Int,
    val courseTimeTodayName: String,
    val courseTimeTotal: Int,
    val courseTimeTotalName: String,
    val courseTimeWeek: Int,
    val courseTimeWeekName: String,
    val createTime: String,
    val id: Int,
    val totalStudyCnt: Int,
    val updateTime: String,
    val updater: String,
    val userid: Int,
    val registerSpan: Int,
    val taskNumFinishName: String,
    val gxtName: String
)

package com.elrelio.service_lib.api.bean

/**
 * 日历可选日期区间
 * @param startTime String 可选开始日期
 * @param endTime String 可选结束日期
 */
data class CalendarIntervalBean(
    val startTime: String,
    val endTime: String
)

package com.elrelio.service_lib.api.bean

import java.util.Date

/**
 * 日历对应的学习计划
 */
data class ScheduleEvent(
    val title: String,//计划标题
    val description: String,//计划描述
    val startTime: Date,//开始时间
    val endTime: Date,//结束时间
    val remindMinutes: Int//提前多久提醒
)

/*
 * Serializable record of one task-calendar day: nullable fields plus mutable Calendar start and
 * end times, the only vars, which callers may set after construction.
 */
package com.elrelio.service_lib.api.bean

import java.io.Serializable
import java.util.Calendar

data class AIClassCalendarInfoBean(
        val aidxTaskdFlag: Int?,//任务状态
        val beginTime: Long?,
        val isFinishDay: Int?,//是否已完成
        val isFinishDayPrimary: Int?,//是否已完成一切（包括考试）
        val monthStart: String?,
        var aiTaskStartTime: Calendar?,
        var aiTaskEndTime: Calendar?,
        val taskDay: String?,
        val taskDayTimeStamp: Long?,//任务日期_时间戳
        val userid: Int?,
        val weekIndex: Int?,
) : Serializable

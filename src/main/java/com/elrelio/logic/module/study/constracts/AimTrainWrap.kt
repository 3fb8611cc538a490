/*
 * Row model pairing a task with its day label; the mutable flags, false by default, mark first and
 * last rows overall and within a day.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.service_lib.api.bean.Taskd

data class AimTrainWrap(
    val taskDay: String,
    val taskDayName: String,
    val task: Taskd,
    var isFirst: Boolean = false,
    var isLast: Boolean = false,
    var isDayLast: Boolean = false,
    var isDayFirst: Boolean = false
)

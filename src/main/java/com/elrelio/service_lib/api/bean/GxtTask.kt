/*
 * Immutable task record holding class and end times, subject, finish and task flags, and an
 * integer status.
 */
package com.elrelio.service_lib.api.bean

data class GxtTask(
    val classTime: String,
    val endTime: String,
    val gxtTitle: String,
    val isFinish: Boolean,
    val isTask: Boolean,
    val subject: Int,
    val taskDayId: Int,
    val taskTitle: String,
    val todayTaskStatus: Int,
)

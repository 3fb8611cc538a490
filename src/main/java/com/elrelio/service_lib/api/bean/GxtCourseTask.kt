/*
 * Immutable record pairing a task title with its day id and that day's finished flag.
 */
package com.elrelio.service_lib.api.bean

data class GxtCourseTask(
    val gxtTitle: String,
    val isFinishDay: Boolean,
    val taskDayId: Int,
    val taskTitle: String
)

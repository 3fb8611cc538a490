/*
 * Groups TaskCourse entries under one task; every property is non-null and required.
 */
package com.elrelio.service_lib.api.bean

data class CourseTask(
    val courseList: List<TaskCourse>,
    val debugMsg: String,
    val isMustLearn: Boolean,
    val taskName: String,
    val timeLong: Long,
    val tipMessage: String,
    val timeLongSecond: Long
)

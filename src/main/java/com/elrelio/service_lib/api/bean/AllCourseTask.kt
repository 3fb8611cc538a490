package com.elrelio.service_lib.api.bean

/**
 * @see AllSubject
 * @param taskName 任务名称
 * @param timeLongSecond 任务时长 单位 秒
 */
data class AllCourseTask(
    val beginTime: Long?,
    val courseList: List<Course>?,
    val isMustLearn: Boolean?,
    val sortFlag: Int?,
    val taskName: String?,
    val timeLong: Long?,
    val timeLongSecond: Long?
)

/*
 * Holds a teacher's profile, courses and labels. Every field is nullable, so readers must handle
 * any value being absent.
 */
package com.elrelio.service_lib.api.bean

data class TeacherInfoBean(
    val appellation: String?,
    val avatar: String?,
    val beginTime: Long?,
    val courseList: List<CourseBean>?,
    val fullImg: String?,
    val id: Int?,
    val introduce: String?,
    val label: String?,
    val labelList: List<String>?,
    val name: String?,
    val relaCourseIdList: List<Any>?,
    val relaCourseIds: String?
)

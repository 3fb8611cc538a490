package com.elrelio.service_lib.api.bean

/**
 * Description: 学科状态
 */
data class AllSubject(
    val beginTime: Long?,
    val courseTask: AllCourseTask?,
    val remarkTask: RemarkTask?,
    val subject: Int?,
    val subjectName: String?
)

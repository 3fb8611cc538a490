/*
 * Mutable holder for a course and section position plus a nested record; every field is nullable
 * except isClose, which defaults to false.
 */
package com.elrelio.service_lib.api.bean

data class StudyLastRecordBean(
    var beginTime: Long?,
    var chapterId: Int?,
    var courseId: Int?,
    var courseName: String?,
    var courseShowStyle: Int?,
    var img: String?,
    var routeUrl: String?,
    var sectionId: Int?,
    var sectionName: String?,
    var teacherIds: String?,
    var teacherNames: String?,
    var record: RecordBean?,
    var isClose: Boolean = false,
)

/*
 * Holds a course's chapters plus a nullable last video record.
 */
package com.elrelio.service_lib.api.bean

data class CourseIndexResp(
    val chapterList: MutableList<CourseIndex>,
    val lastVideoRecord: LastVideoRecord?
)

/*
 * Holds chapter, course and section ids; the name and tip fields may be omitted.
 */
package com.elrelio.service_lib.api.bean

data class LastVideoRecord(
    val chapterId: Int,
    val courseId: Int,
    val sectionId: Int,
    val courseName: String = "",
    val sectionName: String = "",
    val tipMessage: String = ""
)

/*
 * Carries the same three ids plus image and teacher names, with every field required.
 */
package com.elrelio.service_lib.api.bean

data class LastWatch(
    val chapterId: Int,
    val courseId: Int,
    val courseName: String,
    val img: String,
    val sectionId: Int,
    val sectionName: String,
    val teacherNames: String,
    val tipMessage: String
)

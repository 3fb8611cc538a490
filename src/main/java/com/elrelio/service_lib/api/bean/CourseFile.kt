/*
 * One teaching file of a course: its name and url; check is the list's multi-select flag.
 */
package com.elrelio.service_lib.api.bean

data class CourseFile(
    val name: String,
    val url: String,
    var check: Boolean = false
)

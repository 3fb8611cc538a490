/*
 * Plain record for a course label with its id, role and sort flag.
 */
package com.elrelio.service_lib.api.bean

data class CourseLabel(
    val id: Int,
    val name: String,
    val roleId: Int,
    val sortFlag: Int
)

/*
 * Describes one correction item: its images, text, subject code and the teachers listed for it.
 */
package com.elrelio.service_lib.api.bean

data class Correcting(
    val coverImage: String,
    val id: Int,
    val introduceImage: String,
    val matters: String,
    val subject: Int,
    val teacherList: List<CorrectingTeacher>,
    val title: String
)

/*
 * Pairs a label name with the list of TopicCourse entries grouped under it.
 */
package com.elrelio.service_lib.api.bean

data class LabelCourse(
    val name: String,
    val courseList: List<TopicCourse>
)

/*
 * The course section of a search response: the courses found, their total and the search type.
 */
package com.elrelio.service_lib.api.bean

data class CourseData(
    val courseList: List<SearchCourse>,
    val tipMessage: String,
    val total: Int,
    val searchType: Int,
    val searchTypeName: String
)

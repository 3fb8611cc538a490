/*
 * Holds one day's course time; omitted properties default to 0 or empty text.
 */
package com.elrelio.service_lib.api.bean

data class CourseTime(
    val courseTime: Int = 0,
    val studyDay: String = "",
    val studyDayName: String = ""
)

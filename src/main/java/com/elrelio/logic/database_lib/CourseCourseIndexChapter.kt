/*
 * Pairs a course with its chapters, and both default to null.
 */
package com.elrelio.logic.database_lib

data class CourseCourseIndexChapter (
    var courseModel: CourseModel? = null,
    var courseIndexList: MutableList<CourseIndexChapter>? = null
)

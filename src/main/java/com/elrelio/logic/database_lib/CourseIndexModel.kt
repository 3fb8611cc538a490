/*
 * Describes one chapter index entry of a course, with its title and sort flag.
 */
package com.elrelio.logic.database_lib

data class CourseIndexModel(
    var id: Int = 0,
    var courseId: Int = 0,
    var title: String="",
    var sortFlag: Int = 0,
)

/*
 * Groups a chapter index entry with its sections, and both may be null.
 */
package com.elrelio.logic.database_lib

data class CourseIndexChapter (
    var courseIndexModel: CourseIndexModel?=null,
    var sectionList:  MutableList<SectionModel>?=null
)

/*
 * Pairs a package's CourseDetail list with its trySeeSectionList sections.
 */
package com.elrelio.service_lib.api.bean

data class PackageIncludeCourse(

    val courseList: List<CourseDetail>,

    val trySeeSectionList: List<Section>
)

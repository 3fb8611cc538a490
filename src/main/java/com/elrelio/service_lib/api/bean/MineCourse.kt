/*
 * Describes one course in a user's course list, with study progress, cover images, teachers,
 * expiry and visibility flags.
 */
package com.elrelio.service_lib.api.bean

/**
 * showMask is the only mutable property and defaults to false when not supplied.
 */
data class MineCourse(
    val courseId: Int,
    val courseType: Int,
    val courseTypeName: String,
    val expireTime: String,
    val img: String,
    val imgV440: String,
    val imgV51410: String,
    val isTop: Boolean,
    val sectionNum: Int,
    val studySectionNum: Int,
    val studyPercent: Int,
    val studySchedule: String,
    val studyPeriodName: String?,
    val teacherIds: String,
    val teacherList: List<Teacher>?,
    val title: String,
    val hideState: Boolean,
    val period: Int,
    val routeUrl: String?,
    val sectionNumReal: Int,
    val sectionNumShow: Int,
    var showMask: Boolean = false
)

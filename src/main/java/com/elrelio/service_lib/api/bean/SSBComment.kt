/*
 * Holds one section comment with its course, period, teacher and video details; every field is
 * nullable and read-only.
 */
package com.elrelio.service_lib.api.bean

data class SSBComment(
    val courseId: Int?,
    val formatTime: String?,
    val periodNum: Int?,
    val periodNumName: String?,
    val routeUrl: String?,
    val sectionId: Int?,
    val sectionTitle: String?,
    val teacherName: String?,
    val videoInfo: VideoInfo?,
    val sectionComment: String?
)

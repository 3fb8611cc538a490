/*
 * Immutable holder of one video entry's chapter, course, section, media and purchase fields, every
 * one nullable, so a reader must handle null for any absent value.
 */
package com.elrelio.service_lib.api.bean

/**
 * The generated equals, hashCode and copy cover all twenty-two fields, so two entries are equal
 * only when every field matches.
 */
data class QuesCourseVideo(
    val chapterId: String?,
    val chapterTitle: String?,
    val courseId: String?,
    val courseImg: String?,
    val courseImgV440: String?,
    val courseTitle: String?,
    val coverUrl: String?,
    val fileId: String?,
    val freeCourse: Boolean?,
    val isBuy: Boolean?,
    val knowSpecialId: String?,
    val knowSpecialName: String?,
    val mediaUrl: String?,
    val relaUrl: String?,
    val sectionId: String?,
    val sectionTitle: String?,
    val skuId: String?,
    val teacherNames: String?,
    val timeLong: String?,
    val timeLongName: String?,
    val trySee: Boolean?,
    val videoId: String?
)

/*
 * One subtitle cue, with content shown between startTime and endTime.
 */
package com.elrelio.logic.module.course.model

data class VodSubtitleVvtEntity(
    val id: Int,
    val startTime: Int,
    val endTime: Int,
    val content: String
)

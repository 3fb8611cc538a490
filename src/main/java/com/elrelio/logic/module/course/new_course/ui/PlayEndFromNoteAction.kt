/*
 * Holds one note's play info and, on play, hands it to the chapter fragment's playEndFromNote.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.service_lib.api.bean.NotePlayInfo

internal class PlayEndFromNoteAction(
    private val activity: CoursePlayerActivity,
    private val info: NotePlayInfo
) {

    fun play() {
        activity.chapterFragment.playEndFromNote(info)
    }
}

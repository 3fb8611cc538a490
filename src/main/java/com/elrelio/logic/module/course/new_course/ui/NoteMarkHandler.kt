/*
 * Marks a chosen note by passing its section id and true to the live presenter, then reports the
 * result and notifies the popup wrapper.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.module.course.ui.NotePopupWrapper
import com.elrelio.service_lib.api.bean.CorrelationNote

/**
 * 标记笔记
 */
class NoteMarkHandler(
    private val activity: CourseLiveActivity,
    private val wrapper: NotePopupWrapper
) : (CorrelationNote) -> Unit {

    override fun invoke(note: CorrelationNote) {
        activity.presenter
            ?.markNote(note.noteSectionId, true) {
                // The presenter's message is shown before the wrapper is told the mark happened.
                activity.analogyToastOfDialog(activity, it)
                wrapper.onMark()
            }
    }
}

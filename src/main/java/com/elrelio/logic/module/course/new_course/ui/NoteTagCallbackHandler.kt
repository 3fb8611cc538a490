/*
 * Forwards the note tag dialog's three choices to the presenter as toNote codes 1, 2 and -1.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.sys.dialog.NoteTagDialog
import kotlin.jvm.internal.Ref

class NoteTagCallbackHandler(
    private val isEdit: Ref.BooleanRef,
    private val activity: CoursePlayerActivity
) : NoteTagDialog.NoteTagCallBack {
    override fun onKeyPointClick() {
        isEdit.element = false
        activity.presenter?.toNote(1)
    }

    override fun onDoubtfulPoint() {
        isEdit.element = false
        activity.presenter?.toNote(2)
    }

    override fun onEdit() {
        // The flag object is shared with the dismiss handler, so setting it true here makes that
        // handler skip resuming playback.
        isEdit.element = true
        activity.presenter?.toNote(-1)
    }
}

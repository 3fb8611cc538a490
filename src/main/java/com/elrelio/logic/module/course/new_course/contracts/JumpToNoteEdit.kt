/*
 * View action that opens the note editor, passing the whole NoteBean object under the note_bean
 * extra.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.module.notes.ui.NoteEditActivity
import com.elrelio.service_lib.api.bean.NoteBean

internal class JumpToNoteEdit(
    private val noteBean: NoteBean
) : (CoursePlayerView) -> Unit {

    override fun invoke(viewNotify: CoursePlayerView) {
        viewNotify.goActivity(NoteEditActivity::class.java, arrayOf("note_bean" to noteBean))
    }
}

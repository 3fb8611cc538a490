/*
 * Builds the note-upload success callback, which stores the returned note id, copies the section
 * id across, and updates the view.
 */
package com.elrelio.logic.module.study.constracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.NoteBean
import com.elrelio.service_lib.api.bean.SectionNote

fun uploadNoteResult(info: NoteBean, presenter: PlanPlayerPresenter): (ComResp<SectionNote>) -> Unit = {
    info.noteId = it.data.id
    it.data.sectionId = info.sectionId
    if (presenter.plusTryLeft > 0) {
        presenter.plusTryLeft -= 1
        presenter.viewNotify {
            refreshNoteTryLeft(presenter.plusTryLeft)
        }
    }
    presenter.viewNotify {
        toastShort(R.string.course_save_note_success)
        uploadNoteSuccess()
    }
}

/*
 * Handles a successful note upload: it copies the id the server returned onto the local note and
 * stamps the response data with that note's section. It then spends one of the presenter's
 * remaining tries, if there are any, and queues view updates that show the new count, hide the
 * loading shown when the image upload succeeded, toast success and call uploadNoteSuccess.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.R
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.NoteBean
import com.elrelio.service_lib.api.bean.SectionNote
import com.elneren.common.util.toastShort

internal class UploadNoteSuccessHandler(
    private val noteBean: NoteBean,
    private val presenter: CoursePlayerPresenter,
) : (ComResp<SectionNote>) -> Unit {

    override fun invoke(model: ComResp<SectionNote>) {

        noteBean.noteId = model.data.id
        model.data.sectionId = noteBean.sectionId
        // Only a positive count is decremented, so this step never takes plusTryLeft below zero;
        // for example, 1 becomes 0 while 0 stays 0.
        val tryLeft = presenter.plusTryLeft > 0

        if (tryLeft) {
            presenter.plusTryLeft--
            presenter.viewNotify {
                refreshNoteTryLeft(presenter.plusTryLeft)
            }
        }

        presenter.viewNotify {
            hideLoadingDialog()
            toastShort(R.string.course_save_note_success)
            uploadNoteSuccess()
        }
    }
}

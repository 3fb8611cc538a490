/*
 * Resumes an exam from a saved record when one exists. The stored JSON paper detail becomes the
 * presenter's paper, its default question index is synced from the record, and its questions are
 * parsed. Without a record the paper is loaded online.
 */
package com.elrelio.logic.module.question.constracts

import com.google.gson.Gson
import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.service_lib.api.bean.PaperDetail

internal class ResumeFromLocalLoader(
    private val recordModel: PaperRecordModel?,
    private val presenter: QuesExamPresenter,
) : (QuesExamView) -> Unit {

    override fun invoke(viewNotify: QuesExamView) {
        val resumeData = recordModel
        if (resumeData != null) {
            presenter.paramHolder.paperDetail =
                Gson().fromJson(resumeData.paperDetail, PaperDetail::class.java)
            // If Gson yields null, neither sync nor parse runs, and loadOnline is not called
            // either.
            presenter.paramHolder.paperDetail?.let { data ->
                presenter.syncDefQuesIndex(data, resumeData)
                presenter.parseQuesList(data)
            }
        } else {
            presenter.loadOnline()
        }
    }
}

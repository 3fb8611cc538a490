/*
 * Follows the same resume path as ResumeFromLocalLoader, except that the resumed paper's id is set
 * to 0 after its questions are parsed; without a record the paper is loaded online.
 */
package com.elrelio.logic.module.question.constracts

import com.google.gson.Gson
import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.service_lib.api.bean.PaperDetail

internal class ResumeFromLocalLoaderWithReset(
    private val recordModel: PaperRecordModel?,
    private val presenter: QuesExamPresenter,
) : (QuesExamView) -> Unit {

    override fun invoke(viewNotify: QuesExamView) {
        val resumeData = recordModel
        if (resumeData != null) {
            presenter.paramHolder.paperDetail =
                Gson().fromJson(resumeData.paperDetail, PaperDetail::class.java)
            presenter.paramHolder.paperDetail?.let { data ->
                presenter.syncDefQuesIndex(data, resumeData)
                presenter.parseQuesList(data)
                // Set only after parseQuesList returns, so work done synchronously inside that
                // call sees the stored id; later readers of this same object see 0.
                data.id = 0
            }
        } else {
            presenter.loadOnline()
        }
    }
}

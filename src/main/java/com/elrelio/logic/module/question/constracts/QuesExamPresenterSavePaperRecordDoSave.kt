/*
 * Success step of saving a paper record: posts a bus event carrying the paper id, hides the
 * loading dialog and then runs the optional caller callback.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.common.res.constant.BusEvent
import com.elrelio.service_lib.api.bean.PaperDetail

class QuesExamPresenterSavePaperRecordDoSave(
    private val presenter: QuesExamPresenter,
    private val detail: PaperDetail,
    private val callback: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        presenter.postEvent(BusEvent(BusEvent.EVENT_EXAM_RECORD_CHANGED, detail.id))
        presenter.viewNotify { hideLoadingDialog() }
        callback?.invoke()
    }
}

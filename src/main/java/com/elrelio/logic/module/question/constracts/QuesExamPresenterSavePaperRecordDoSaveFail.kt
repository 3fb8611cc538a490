/*
 * Failure step of the save: hides the loading dialog and runs the optional callback, but posts no
 * bus event.
 */
package com.elrelio.logic.module.question.constracts

class QuesExamPresenterSavePaperRecordDoSaveFail(
    private val presenter: QuesExamPresenter,
    private val callback: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        presenter.viewNotify { hideLoadingDialog() }
        callback?.invoke()
    }
}

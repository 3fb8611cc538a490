/*
 * Stateless view action, passed as a function, that shows the view's loading dialog.
 */
package com.elrelio.logic.module.question.constracts

object QuesExamPresenterSavePaperRecordShowLoading : (QuesExamView) -> Unit {
    override fun invoke(view: QuesExamView) {
        view.showLoadingDialog()
    }
}

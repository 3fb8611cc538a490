/*
 * Stateless view action that asks the view to show its completion alert.
 */
package com.elrelio.logic.module.question.constracts

object QuesExamPresenterSubmitPaperCompleteAlert : (QuesExamView) -> Unit {
    override fun invoke(view: QuesExamView) {
        view.completeAlert()
    }
}

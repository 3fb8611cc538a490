/*
 * Stateless view action that asks the view to show its login alert.
 */
package com.elrelio.logic.module.question.constracts

object QuesExamPresenterSubmitPaperLoginAlert : (QuesExamView) -> Unit {
    override fun invoke(view: QuesExamView) {
        view.loginAlert()
    }
}

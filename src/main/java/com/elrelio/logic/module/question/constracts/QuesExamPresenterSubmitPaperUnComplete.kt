/*
 * View action that shows the incomplete-submission alert with the unSignCount captured at
 * construction.
 */
package com.elrelio.logic.module.question.constracts

class QuesExamPresenterSubmitPaperUnComplete(private val unSignCount: Int) : (QuesExamView) -> Unit {
    override fun invoke(view: QuesExamView) {
        view.unCompleteAlert(unSignCount)
    }
}

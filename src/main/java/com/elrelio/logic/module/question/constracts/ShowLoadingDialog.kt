/*
 * When applied to a QuesExamView, tells it to show its loading dialog.
 */
package com.elrelio.logic.module.question.constracts

internal object ShowLoadingDialog : (QuesExamView) -> Unit {
    override fun invoke(view: QuesExamView) = view.showLoadingDialog()
}

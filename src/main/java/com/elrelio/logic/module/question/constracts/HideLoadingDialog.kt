/*
 * When applied to a QuesExamView, tells it to hide its loading dialog.
 */
package com.elrelio.logic.module.question.constracts

internal object HideLoadingDialog : (QuesExamView) -> Unit {
    override fun invoke(view: QuesExamView) = view.hideLoadingDialog()
}

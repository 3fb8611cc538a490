/*
 * A view action that dismisses the loading dialog.
 */
package com.elrelio.logic.module.question.constracts

/**
 * 隐藏Loading
 */
object HideLoadingAction : (PaperPdfView) -> Unit {
    override fun invoke(view: PaperPdfView) {
        view.hideLoadingDialog()
    }
}

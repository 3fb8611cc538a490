/*
 * A view action that shows the loading dialog.
 */
package com.elrelio.logic.module.question.constracts

/**
 * 显示Loading
 */
object ShowLoadingAction : (PaperPdfView) -> Unit {

    override fun invoke(view: PaperPdfView) {
        view.showLoadingDialog()
    }
}

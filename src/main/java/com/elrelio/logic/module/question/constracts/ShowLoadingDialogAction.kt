/*
 * Singleton view action that shows the loading dialog on a PaperPdfView.
 */
package com.elrelio.logic.module.question.constracts

object ShowLoadingDialogAction : (PaperPdfView) -> Unit {
  override fun invoke(view: PaperPdfView) {
    view.showLoadingDialog()
  }
}

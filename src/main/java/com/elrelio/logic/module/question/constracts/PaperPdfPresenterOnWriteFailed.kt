/*
 * Hides the loading dialog, then shows the PDF failure toast.
 */
package com.elrelio.logic.module.question.constracts

fun PaperPdfPresenter.onWriteFailed() {
    viewNotify(HideLoadingAction)
    viewNotify(PdfFailToastAction)
}

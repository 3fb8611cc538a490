/*
 * Shows only the failure toast and leaves the loading dialog open. In onWriteFailed it is paired
 * with HideLoadingAction.
 */
package com.elrelio.logic.module.question.constracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

/**
 * PDF提示Action
 */
object PdfFailToastAction : (PaperPdfView) -> Unit {
    override fun invoke(view: PaperPdfView) {
        R.string.generate_pdf_fail.toastShort()
    }
}

/*
 * Reports a failed PDF generation: it shows the failure toast and also closes the loading dialog.
 */
package com.elrelio.logic.module.question.constracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

/**
 * PDF生成失败Action
 */
object PdfGenerateFailedAction : (PaperPdfView) -> Unit {

    override fun invoke(view: PaperPdfView) {
        R.string.generate_pdf_fail.toastShort()
        view.hideLoadingDialog()
    }

}

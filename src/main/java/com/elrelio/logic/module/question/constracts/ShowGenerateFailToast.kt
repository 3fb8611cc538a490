/*
 * Singleton view action that shows the PDF-generation failure toast via toastShort rather than
 * through the view.
 */
package com.elrelio.logic.module.question.constracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

object ShowGenerateFailToast : (PaperPdfView) -> Unit {
  override fun invoke(view: PaperPdfView) {
    toastShort(R.string.generate_pdf_fail)
  }
}

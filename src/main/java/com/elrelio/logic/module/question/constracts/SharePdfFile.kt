/*
 * Shares a PDF path through SystemShareHelper, titled with the paper name or an empty string; it
 * does nothing when the presenter has no activity.
 */
package com.elrelio.logic.module.question.constracts

import com.elneren.common.util.SystemShareHelper

class SharePdfFile(private val presenter: PaperPdfPresenter) : (String) -> Unit {
  override fun invoke(pdfPath: String) {
    presenter.mvpActivity?.let { SystemShareHelper.shareFile(it, pdfPath, title = presenter.paperPrint?.paperName ?: "") }
  }
}

/*
 * Receives the PdfProcessor write result. On the Main dispatcher of the given scope, it first asks
 * the presenter's view to hide the loading dialog, then shows a failure toast or passes the output
 * path to successCallback.
 */
package com.elrelio.logic.module.question.constracts

import android.print.PdfProcessor
import com.elneren.common.util.toastShort
import com.elrelio.logic.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReWritePdfCallback(
  private val scope: CoroutineScope,
  private val presenter: PaperPdfPresenter,
  private val successCallback: (pdfPath: String) -> Unit,
) : PdfProcessor.WriteCallback {

  override fun onWriteFailed() {
    scope.launch(Dispatchers.Main) {
      presenter.viewNotify { hideLoadingDialog() }
      presenter.viewNotify {
        toastShort(R.string.generate_pdf_fail)
      }
    }
  }


  override fun onWriteFinished(outputPath: String) {
    scope.launch(Dispatchers.Main) {
      presenter.viewNotify { hideLoadingDialog() }
      // The success callback runs on the Main dispatcher, after the dialog-hide request.
      successCallback(outputPath)
    }
  }
}

/*
 * View contract for the paper PDF screen, adding PDF content preview to MVPView.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView

interface PaperPdfView : MVPView {
  //显示PDF内容
  fun previewPaper(pdfContent: String)

  /** Hides the loading dialog after the PDF could not be generated (and tells the user). */
  fun errorDismissDialog()

  /** Hides the loading dialog once PDF processing has ended (either outcome). */
  fun successDismissDialog()

  /** Tells the user the PDF file could not be created. */
  fun showPdfCreateFailDialog()

  /** Hands the finished PDF at [filePath] to the system share sheet. */
  fun sharePdf(filePath: String)

  /** Sends the finished PDF at [filePath] to the system print service. */
  fun printPdf(filePath: String)
}

/*
 * View contract for the paper PDF screen, adding PDF content preview to MVPView.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView

interface PaperPdfView : MVPView {
  //显示PDF内容
  fun previewPaper(pdfContent: String)
}

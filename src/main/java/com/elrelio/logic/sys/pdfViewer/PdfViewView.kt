/*
 * Callback through which the presenter gives a downloaded PDF file to the view.
 */
package com.elrelio.logic.sys.pdfViewer

import com.elrelio.basic.mvp.MVPView
import java.io.File

interface PdfViewView : MVPView {
    fun providePdfFile(pdfFile: File?)
}

/*
 * Downloads the PDF at pdfUrl into a pdf folder under the app's external cache, gives the file to
 * the view, and keeps it in pdfFile for printing. Callers set pdfUrl and then call loadPdf. That
 * method collects the download's status flow in a coroutine, and every view update goes through
 * viewNotify. printPdf reads the pdfFile that a successful download stored and sends it to
 * Android's print service. setGuideDialog shows a print guide dialog anchored to the share button,
 * but only until FirstGuide records it as used.
 */
package com.elrelio.logic.sys.pdfViewer

import android.content.Context
import android.print.PdfPrintAdapter
import android.print.PrintManager
import android.view.View
import com.elneren.common.ext.isURL
import com.elneren.common.util.externalAppCachePath
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.dialog.LedDialog
import com.elrelio.logic.sys.downloader.DownloadStatus
import com.elrelio.logic.sys.downloader.SimpleDownload
import com.elrelio.logic.sys.utils.FirstGuide
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.logic.sys.utils.printInfoLog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PdfViewPresenter(view: PdfViewView) : BaseRCPresenter<PdfViewView>(view) {
    private val pdfCacheDir = "${externalAppCachePath}/pdf"
    var pdfUrl: String = ""
    var pdfFile: File? = null

    fun loadPdf() {
        // An empty or non-URL string returns with no loading dialog, and providePdfFile is never
        // called.
        if (pdfUrl.isEmpty() || !pdfUrl.isURL()) return
        if (null == mvpActivity) return
        viewNotify { showLoadingDialog() }
        // Start time, so the success log can report the download duration in milliseconds.
        val startTime = System.currentTimeMillis()
        launch {
            // Each emitted status is handled in the order it arrives; progress is only logged.
            SimpleDownload.download(pdfUrl, pdfCacheDir).collect {
                when (it) {
                    is DownloadStatus.onSuccess -> {
                        printInfoLog("${it.file?.absolutePath} ${System.currentTimeMillis() - startTime}")
                        pdfFile = it.file
                        viewNotify {
                            hideLoadingDialog()
                            providePdfFile(it.file)
                        }
                    }
                    is DownloadStatus.onProgress -> {
                        logD("-------- ${it.progress} ")
                    }
                    else -> {
                        viewNotify {
                            hideLoadingDialog()
                        }
                        printErrorLog("$it pdf download error ")
                    }
                }
            }
        }
    }

    /**
     * Stores the file and gives it to the view inside the same viewNotify block, after hiding the
     * loading dialog.
     */
    private fun providePdfView(file: File) = viewNotify {
        hideLoadingDialog()
        pdfFile = file
        providePdfFile(pdfFile)
    }

    fun printPdf() {
        // This does nothing until a successful download has set pdfFile.
        pdfFile?.let { file ->
            launch(Dispatchers.IO) {
                try {
                    // Throws when there is no activity; the error is logged below
                    val printManager: PrintManager =
                        mvpActivity?.getSystemService(Context.PRINT_SERVICE) as PrintManager
                    val printAdapter = PdfPrintAdapter(file.absolutePath)
                    // The print job is named after the file's name, and it passes no print
                    // attributes.
                    printManager.print(file.name, printAdapter, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.printErrorLog()
                }
            }
        }
    }

    fun setGuideDialog(shareBtn: View) {
        // The guide is marked as used only in the click callback for the got-it view.
        if (!FirstGuide.PdfPrint.isFirstUse()) {
            return
        }

        if (null == mvpActivity) return
        LedDialog(mvpActivity!!, R.layout.dialog_print_guide)
            .addMapping(shareBtn, R.id.dialog_print_guide_icon, null, 9999f)
            .onClickToDismiss(
                { _, _ ->
                    FirstGuide.PdfPrint.setUsed()
                }, R.id.dialog_print_guide_tv_got_it
            )
            .show()
    }
}

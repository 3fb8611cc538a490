/*
 * Prints a PrintDocumentAdapter's output into a file, then edits that PDF in place with PdfBox.
 * processPdf first runs layout, and the layout callback starts the write into a descriptor from
 * getFileDescriptor. When the write finishes, the file is reloaded and every page is made 60
 * points taller. Into that new band it stamps optional QR codes with captions and a slogan header,
 * and it adds a page-number footer before saving back over the same file. The caller hears back
 * only through WriteCallback: onWriteFailed when layout, opening the file or the write fails,
 * otherwise onWriteFinished with the file path.
 */
package android.print

import android.os.CancellationSignal
import android.os.ParcelFileDescriptor

import com.elneren.common.Utils
import com.elneren.common.util.FileUtils
import com.elneren.common.util.logD
import com.elrelio.QrcodeUtils
import com.elrelio.logic.R
import com.elrelio.logic.sys.utils.printErrorLog
import com.tom_roush.pdfbox.io.MemoryUsageSetting
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.PDPageTree
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import com.tom_roush.pdfbox.util.Matrix

import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The same printAttributes serve as both the old and the new attributes for layout, so layout
 * always sees an unchanged configuration.
 */
class PdfProcessor(private val printAttributes: PrintAttributes) {

    /**
     * Returns as soon as layout is requested, and results arrive later through writeCallback. A
     * null QR URL skips that code and its caption, while the header and footer are always drawn.
     */
    fun processPdf(
        printAdapter: PrintDocumentAdapter,
        destination: File,
        answerCardQRUrl: String?,
        analysisQRUrl: String?,
        writeCallback: WriteCallback
    ) {
        // Built ahead of layout so that the layout callback can hand it to onWrite once layout
        // completes.
        var fileDescriptor: ParcelFileDescriptor? = null
        val writeResultCallback = object : PrintDocumentAdapter.WriteResultCallback() {
            override fun onWriteFailed(error: CharSequence?) {
                super.onWriteFailed(error)
                runCatching { fileDescriptor?.close() }
                // A null error is logged as the text "null", because toString on a nullable value
                // returns that.
                error.toString().printErrorLog()
                writeCallback.onWriteFailed()
            }

            override fun onWriteFinished(pages: Array<PageRange>) {
                runCatching { fileDescriptor?.close() }
                logD(Thread.currentThread().name)

                var document: PDDocument? = null

                try {
                    // Reloads the file that the adapter just wrote, buffering in temporary files
                    // rather than on the heap.
                    document = PDDocument.load(
                        destination,
                        MemoryUsageSetting.setupTempFileOnly()
                    )

                    if (document != null) {
                        // The QR bitmap is turned into an image bound to this document, so it can
                        // only be built after loading, and one image object is reused on every
                        // page.
                        val answerCardPrint: PDImageXObject? = if (answerCardQRUrl != null) {
                            QrcodeUtils.createQRCode(answerCardQRUrl, 50)
                                .let {
                                    LosslessFactory.createFromImage(
                                        document,
                                        it
                                    )
                                } //应答卡二维码
                        } else null

                        val analysisPrint: PDImageXObject? = if (analysisQRUrl != null) {
                            QrcodeUtils.createQRCode(analysisQRUrl, 50)
                                .let {
                                    LosslessFactory.createFromImage(
                                        document,
                                        it
                                    )
                                } //解析二维码
                        } else null

                        val pdPageTree: PDPageTree = document.documentCatalog.pages
                        // The font is embedded as a subset, and the asset stream is closed once
                        // loading returns.
                        val font = Utils.getApp().assets.open("pdf/font/mba-pdf.ttf").use {
                            PDType0Font.load(document, it, true)
                        }
                        val content: String = Utils.getApp().getString(R.string.ques_paper_print_slogan)
                        val scanTip: String = Utils.getApp().getString(R.string.ques_paper_print_scan_tip)
                        val scanToAnalysis: String = Utils.getApp().getString(R.string.ques_paper_print_scan_to_analysis)
                        // Each matrix is set from the first page's size and reused for every later
                        // page, so on mixed page sizes later pages get the first page's positions.
                        var contentTextMatrix: Matrix? = null
                        var scanTipTextMatrix: Matrix? = null
                        var analysisMatrix: Matrix? = null
                        var footerTextMatrix: Matrix? = null
                        // The PDF origin is bottom-left, so raising the height adds the empty band
                        // at the top. For an A4 page of 595 by 842 the new height is 902, the
                        // slogan sits at (40, 862), the answer-card QR at (535, 852) and the
                        // analysis QR at (470, 852).
                        pdPageTree.forEachIndexed { index, page ->
                            val pageIndex = index + 1
                            //页面加高60，留出页眉区域
                            page.mediaBox = PDRectangle(
                                page.mediaBox.width,
                                page.mediaBox.height + 60
                            )

                            // Appends after the existing page content and resets the graphics
                            // context, so earlier drawing state cannot shift these additions, with
                            // compression on.
                            val pdPageContentStream =
                                PDPageContentStream(document, page, true, true, true)
                            //将二维码添加到PDF页面
                            if (answerCardPrint != null) {
                                //应答卡二维码
                                pdPageContentStream.drawImage(
                                    answerCardPrint,
                                    page.mediaBox.width - 60,
                                    page.mediaBox.height - 50,
                                    35f,
                                    35f
                                )

                                //显示文本内容
                                pdPageContentStream.beginText()
                                // Places the caption 6 points right of the QR's left edge and 8
                                // points below its bottom edge, at (541, 844) on the A4 example.
                                val tempTextMatrix1 = scanTipTextMatrix ?: Matrix().also {
                                    it.translate(
                                        page.mediaBox.width - 60 + 6,
                                        page.mediaBox.height - 58
                                    )
                                    scanTipTextMatrix = it
                                }
                                pdPageContentStream.setTextMatrix(tempTextMatrix1)
                                // The text fill colour is set again inside each text block, so
                                // each block stays black whatever was drawn before it.
                                pdPageContentStream.setNonStrokingColor(0, 0, 0) //黑色文字

                                //设置字体
                                pdPageContentStream.setFont(font, 6f)

                                // 显示文本
                                pdPageContentStream.showText(scanTip)
                                pdPageContentStream.endText()
                            }

                            //解析二维码
                            if (analysisPrint != null) {
                                // Sits 30 points left of the answer-card QR, which starts at width
                                // minus 60, so the two 35-point codes leave a 30-point gap between
                                // them.
                                pdPageContentStream.drawImage(
                                    analysisPrint,
                                    page.mediaBox.width - 60 - 30 - 35,
                                    page.mediaBox.height - 50,
                                    35f,
                                    35f
                                )

                                //显示文本内容
                                pdPageContentStream.beginText()
                                // Unlike the scan tip, this caption starts exactly at the QR's
                                // left edge.
                                val tempTextMatrix1 = analysisMatrix ?: Matrix().also {
                                    it.translate(
                                        page.mediaBox.width - 60 - 30 - 35,
                                        page.mediaBox.height - 58
                                    )
                                    analysisMatrix = it
                                }
                                pdPageContentStream.setTextMatrix(tempTextMatrix1)
                                pdPageContentStream.setNonStrokingColor(0, 0, 0) //黑色文字

                                //设置字体
                                pdPageContentStream.setFont(font, 6f)

                                // 显示文本
                                pdPageContentStream.showText(scanToAnalysis)
                                pdPageContentStream.endText()
                            }

                            //设置文本内容
                            pdPageContentStream.beginText()
                            // The slogan is drawn on every page, whether or not any QR code is
                            // shown.
                            val tempTextMatrix = contentTextMatrix ?: Matrix().also {
                                it.translate(40f, page.mediaBox.height - 40)
                                contentTextMatrix = it
                            }
                            pdPageContentStream.setTextMatrix(tempTextMatrix)
                            pdPageContentStream.setNonStrokingColor(0, 0, 0) //黑色文字
                            // 设置字体
                            pdPageContentStream.setFont(font, 10f)
                            // 显示文本
                            pdPageContentStream.showText(content)
                            pdPageContentStream.endText()

                            //设置尾部页码
                            pdPageContentStream.beginText()
                            val tempTextMatrix2 = footerTextMatrix ?: Matrix().also {
                                // The footer text starts at the horizontal midpoint, so it begins
                                // at the center rather than being centered on it, for example at x
                                // 297.5 on A4.
                                it.translate(page.mediaBox.width / 2, 10f)
                                footerTextMatrix = it
                            }
                            pdPageContentStream.setTextMatrix(tempTextMatrix2)
                            pdPageContentStream.setNonStrokingColor(0, 0, 0) //黑色文字
                            // 设置字体
                            pdPageContentStream.setFont(font, 8f)
                            // 显示文本
                            val pagerText = Utils.getApp().getString(R.string.ques_paper_print_pager)
                            // The format string receives the 1-based page number and the total, so
                            // the second of five pages gets 2 and 5.
                            pdPageContentStream.showText(
                                pagerText.format(pageIndex, pdPageTree.count)
                            )
                            pdPageContentStream.endText()

                            // Each stream must be closed before the next page and before saving,
                            // or its operators are not written to the page.
                            pdPageContentStream.close()
                        }

                        // Overwrites the file that was loaded, so a failure before this point
                        // leaves the adapter's unstamped output in place.
                        val output = ByteArrayOutputStream()
                        document.save(output)
                        destination.writeBytes(output.toByteArray())
                    }
                } catch (error: Exception) {
                    // Exceptions are only logged, and the finally block still reports success with
                    // the path.
                    error.message.toString().printErrorLog()
                } finally {
                    // The document is released before the caller is notified, so the caller gets a
                    // file that is no longer held open here.
                    document?.close()
                    writeCallback.onWriteFinished(destination.absolutePath)
                }
            }
        }

        // Passes no cancellation signal and no extras. A finished layout is where the write
        // begins, and a failed or cancelled layout is reported as a write failure.
        printAdapter.onLayout(
            printAttributes,
            printAttributes,
            null,
            object : PrintDocumentAdapter.LayoutResultCallback() {
                override fun onLayoutFinished(
                    info: PrintDocumentInfo,
                    changed: Boolean
                ) {
                    logD(Thread.currentThread().name)
                    logD("onLayoutFinished")
                    logD("printAdapter=$printAdapter")
                    // Asks for every page, with a new CancellationSignal that nothing here ever
                    // cancels.
                    val descriptor = getFileDescriptor(destination)
                    if (descriptor == null) {
                        writeCallback.onWriteFailed()
                        return
                    }
                    fileDescriptor = descriptor
                    printAdapter.onWrite(
                        arrayOf(PageRange.ALL_PAGES),
                        descriptor,
                        CancellationSignal(),
                        writeResultCallback
                    )
                }

                override fun onLayoutFailed(error: CharSequence?) {
                    error.toString().printErrorLog()
                    writeCallback.onWriteFailed()
                }

                override fun onLayoutCancelled() {
                    writeCallback.onWriteFailed()
                }
            },
            null
        )
    }

    /**
     * Makes sure the file exists before opening it read-write, and on any exception it logs the
     * error and returns null instead of throwing.
     */
    fun getFileDescriptor(destination: File): ParcelFileDescriptor? {
        logD("getFileDescriptor->destination=$destination")
        FileUtils.createOrExistsFile(destination)
        logD("getFileDescriptor->createOrExistsFile success")

        return try {
            ParcelFileDescriptor.open(
                destination,
                ParcelFileDescriptor.MODE_READ_WRITE
            )
        } catch (error: Exception) {
            "Failed to open ParcelFileDescriptor".printErrorLog(error)
            null
        }
    }

    /**
     * onWriteFailed fires when layout or writing fails or the file cannot be opened, while onWriteFinished
     * fires after every finished write, even when stamping failed.
     */
    interface WriteCallback {
        fun onWriteFailed()

        fun onWriteFinished(outputPath: String)
    }
}

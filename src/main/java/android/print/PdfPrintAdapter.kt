/*
 * Print adapter for a PDF file that already exists at path: layout reports one document of
 * unknown page count, write copies the file's bytes into the printer's descriptor.
 */
package android.print

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * The requested page ranges are not read: the whole file is always copied and reported as
 * ALL_PAGES.
 */
class PdfPrintAdapter(private val path: String) : PrintDocumentAdapter() {

    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes?,
        cancellationSignal: CancellationSignal?,
        callback: LayoutResultCallback,
        extras: Bundle?
    ) {
        // A null signal counts as not cancelled; a cancelled one ends the layout before any
        // document info is built.
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }
        // The document name is the last path segment, so "/data/files/report.pdf" is announced as
        // "report.pdf".
        val info = PrintDocumentInfo.Builder(File(path).name)
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
            .build()
        // changed uses equals, so the first layout (old null, new set) reports true and a repeat
        // with equal attributes reports false.
        callback.onLayoutFinished(info, oldAttributes != newAttributes)
    }

    override fun onWrite(
        pages: Array<out PageRange>?,
        destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal?,
        callback: WriteResultCallback
    ) {
        try {
            // The whole file is held in memory before it is written out; a missing file or any
            // failed write reaches onWriteFailed with the exception's message.
            val bytes = FileInputStream(path).use { it.readBytes() }
            FileOutputStream(destination.fileDescriptor).use { it.write(bytes) }
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: Exception) {
            callback.onWriteFailed(e.message)
        }
    }
}

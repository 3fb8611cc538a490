/*
 * Writes a PrintDocumentAdapter's document (for example a WebView's) as a PDF file fileName in
 * the directory path, through the adapter's layout and write steps with the given attributes. It
 * sits in android.print to reach the package-private result callbacks. success gets the file's
 * absolute path; a failed layout or write calls onError.
 */
package android.print

import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import java.io.File

class PdfPrint(private val printAttributes: PrintAttributes) {

    fun print(
        printAdapter: PrintDocumentAdapter,
        path: File,
        fileName: String,
        onError: () -> Unit,
        success: (String) -> Unit
    ) {
        printAdapter.onLayout(null, printAttributes, null, object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean) {
                val file = File(path, fileName)
                val descriptor = try {
                    path.mkdirs()
                    ParcelFileDescriptor.open(
                        file,
                        ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE or ParcelFileDescriptor.MODE_READ_WRITE
                    )
                } catch (e: Exception) {
                    onError()
                    return
                }
                printAdapter.onWrite(arrayOf(PageRange.ALL_PAGES), descriptor, CancellationSignal(),
                    object : PrintDocumentAdapter.WriteResultCallback() {
                        override fun onWriteFinished(pages: Array<PageRange>) {
                            descriptor.close()
                            success(file.absolutePath)
                        }

                        override fun onWriteFailed(error: CharSequence?) {
                            descriptor.close()
                            onError()
                        }

                        override fun onWriteCancelled() {
                            descriptor.close()
                            onError()
                        }
                    })
            }

            override fun onLayoutFailed(error: CharSequence?) {
                onError()
            }

            override fun onLayoutCancelled() {
                onError()
            }
        }, null)
    }
}

/*
 * Renders a WebView's content to a PDF file at A4, 600 dpi and no margins by giving the WebView's
 * print adapter to PdfPrint, which writes the file into the given directory and reports back
 * through the error or success callback.
 */
package com.elrelio.logic.sys.utils

import android.app.Activity
import android.print.PdfPrint
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.webkit.WebView
import com.elrelio.logic.R
import java.io.File

fun Activity?.createWebPrintJob(
    webView: WebView,
    directory: File?,
    fileName: String?,
    onError: () -> Unit = { },
    onSuccess: (String) -> Unit = {}
) {
// Build the print job name
    var jobName = this?.let { it.getString(R.string.app_name) }.toString()
    // A null receiver makes let return null, and toString turns that into "null", so the job name
    // becomes "null Document".
    jobName += " Document" 
// Create a print job with name and adapter instance 

    val attributes = PrintAttributes.Builder()
        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
        .setResolution(PrintAttributes.Resolution("pdf", "pdf", 600, 600))
        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
        .build()
    var print = PdfPrint(attributes)

    val printAdapter: PrintDocumentAdapter = webView.createPrintDocumentAdapter(jobName) 
    // The directory and fileName must be non-null: the !! operators throw before any printing
    // starts.
    print.print(
        printAdapter = printAdapter,
        path = directory!!,
        fileName = fileName!!,
        onError = {
            onError()
        },
        success = {
            onSuccess(it)
        }
    )
}

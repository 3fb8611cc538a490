/*
 * Sends the generated file to the system print service. The PrintManager is stored on the
 * presenter, and the job uses the presenter's attributes.
 */
package com.elrelio.logic.module.question.constracts

import android.content.Context
import android.print.PdfPrintAdapter
import android.print.PrintManager

class PrintPdfAction(private val presenter: PaperPdfPresenter) : (String) -> Unit {
    override fun invoke(it: String) {
        // A null activity gives null here, which is not false, so nothing is printed.
        if (presenter.mvpActivity?.isFinishing == false) {
            presenter.printManager = presenter.mvpActivity?.
                    getSystemService(Context.PRINT_SERVICE) as PrintManager

            presenter.printManager?.run {
                // The job name is empty when paperPrint is null.
                val jobName = presenter.paperPrint?.paperName ?: ""
                print(jobName, PdfPrintAdapter(it), presenter.attributes)
            }
        }
    }
}

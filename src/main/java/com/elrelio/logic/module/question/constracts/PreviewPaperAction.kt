/*
 * Wraps preview HTML in a view action that shows it.
 */
package com.elrelio.logic.module.question.constracts

/**
 * 预览试卷Act
 */
class PreviewPaperAction(private val html: String) : (PaperPdfView) -> Unit {
    override fun invoke(view: PaperPdfView) {
        view.previewPaper(html)
    }
}

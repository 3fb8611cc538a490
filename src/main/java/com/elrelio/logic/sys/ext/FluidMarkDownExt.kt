/*
 * Sets Markdown on PrinterMarkDownTextView, initialising its styles and click callback once before
 * the first text. It also adapts optional lambdas into the view's printing event listener, and
 * builds the default styles lazily.
 */
package com.elrelio.logic.sys.ext

import com.fluid.afm.markdown.ElementClickEventCallback
import com.fluid.afm.markdown.widget.PrinterMarkDownTextView
import com.fluid.afm.styles.MarkdownStyles
import com.elneren.common.ext.dp2px
import com.elneren.common.ext.getDp

/**
 * Library defaults with paragraphs at 16 dp2px font size and 28 getDp line height.
 */
private val markdownStyles by lazy {
    val styles = MarkdownStyles.getDefaultStyles()
    styles.paragraphStyle(styles.paragraphStyle().apply {
        fontSize(16.dp2px())
        lineHeight(28.getDp())
    })
    styles
}

fun PrinterMarkDownTextView.setMarkdownTextV2(
    content: String,
    style: () -> MarkdownStyles = { markdownStyles },
    callback: ElementClickEventCallback? = null,
) {
    // The tag marks the view as initialised, so init runs on the first call only and later style
    // and callback arguments are ignored.
    if (tag == null) {
        init(style(), callback)
        tag = true
    }
    setMarkdownText(content)
}

fun PrinterMarkDownTextView.setPrintingListener(
    onPrintStart: (() -> Unit)? = null,
    onPrintStop: ((Boolean) -> Unit)? = null,
    onPrintPaused: ((Int) -> Unit)? = null,
    onPrintResumed: (() -> Unit)? = null,
) {
    setPrintingEventListener(object : PrinterMarkDownTextView.PrintingEventListener {
        override fun onPrintStart() {
            onPrintStart?.invoke()
        }

        override fun onPrintStop(printAll: Boolean) {
            onPrintStop?.invoke(printAll)
        }

        override fun onPrintPaused(index: Int) {
            onPrintPaused?.invoke(index)
        }

        override fun onPrintResumed() {
            onPrintResumed?.invoke()
        }
    })
}

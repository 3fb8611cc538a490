/*
 * Adapts PrinterMarkDownTextView printing events to two abstract hooks. Start is forwarded, and so
 * is stop whatever printAll is, while pause and resume are ignored.
 */
package com.elrelio.logic.module.ai.adapter

import com.fluid.afm.markdown.widget.PrinterMarkDownTextView

abstract class OnPrintingListener : PrinterMarkDownTextView.PrintingEventListener {
    abstract fun onAIPrintStart()
    abstract fun onAIPrintStop()
    override fun onPrintStart() {
        onAIPrintStart()
    }

    override fun onPrintPaused(index: Int) {
    }

    override fun onPrintResumed() {
    }

    override fun onPrintStop(printAll: Boolean) {
        onAIPrintStop()
    }

}

/*
 * Reduces the markdown view's printing events to two abstract start and stop callbacks. It ignores
 * pause, resume and the printAll flag, so subclasses handle only start and stop.
 */
package com.elrelio.logic.module.ai.session.adapter

import com.fluid.afm.markdown.widget.PrinterMarkDownTextView

abstract class SessionPrintingListener : PrinterMarkDownTextView.PrintingEventListener {

    override fun onPrintStart() = onAIPrintStart()
    override fun onPrintStop(printAll: Boolean) = onAIPrintStop()
    override fun onPrintPaused(index: Int) = Unit
    override fun onPrintResumed() = Unit

    abstract fun onAIPrintStop()
    abstract fun onAIPrintStart()
}

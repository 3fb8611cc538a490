/*
 * Markdown message content with a mutable needPrintData flag and a MarkDownPrintData that each
 * instance creates fresh by default. It also holds optional ShortcutType entries, which stay null
 * until set.
 */
package com.elrelio.logic.module.ai.mdoel

import com.fluid.afm.markdown.widget.PrinterMarkDownTextView
import com.elrelio.service_lib.api.bean.ShortcutType

data class AIMarkDownContent(
    val content: String,
    var needPrintData: Boolean = false,
    val printData: PrinterMarkDownTextView.MarkDownPrintData = PrinterMarkDownTextView.MarkDownPrintData(),
    var pendingShortcuts: List<ShortcutType>? = null
) : AIContent

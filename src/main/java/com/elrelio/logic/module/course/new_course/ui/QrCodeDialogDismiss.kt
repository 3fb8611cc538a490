/*
 * Dismisses the MessageDialog passed to it and does nothing else.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.common.ui.dialog.MessageDialog

internal object QrCodeDialogDismiss:Function1<MessageDialog, Unit>{
    override fun invoke(dialog: MessageDialog) {
        dialog.dismiss()
    }
}

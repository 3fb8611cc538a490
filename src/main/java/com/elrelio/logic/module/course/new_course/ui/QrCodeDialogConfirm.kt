/*
 * Dismisses the dialog first, then routes through MbaRouter to the QR-code URL given at
 * construction.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.common.ui.dialog.MessageDialog
import com.elrelio.logic.sys.router.MbaRouter

internal class QrCodeDialogConfirm(
    private val qrCodeRoute: String,
): Function1<MessageDialog, Unit> {
    override fun invoke(dialog: MessageDialog) {
        dialog.dismiss()
        MbaRouter.routerWithUrl(qrCodeRoute)
    }
}

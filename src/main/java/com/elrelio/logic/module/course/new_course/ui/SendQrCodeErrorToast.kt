/*
 * Shows the same send-error toast as SendMsgErrorToast.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

internal object SendQrCodeErrorToast : () -> Unit {
    override fun invoke() {
        toastShort(R.string.live_send_msg_err)
    }
}

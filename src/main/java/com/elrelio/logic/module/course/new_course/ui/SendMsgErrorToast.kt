/*
 * Shows a short toast saying a message failed to send.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

internal object SendMsgErrorToast : () -> Unit {
    override fun invoke() {
        toastShort(R.string.live_send_msg_err)
    }
}

/*
 * Shows a short toast saying messages are being sent too fast.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

internal object SendTooFastToast : () -> Unit {
    override fun invoke() {
        toastShort(R.string.live_im_send_too_fast)
    }
}

/*
 * Shows the same too-fast toast as SendTooFastToast.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

internal object SendQrCodeTooFastToast : () -> Unit {
    override fun invoke() {
        toastShort(R.string.live_im_send_too_fast)
    }
}

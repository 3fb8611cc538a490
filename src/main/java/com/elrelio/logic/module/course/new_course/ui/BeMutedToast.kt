/*
 * Shows a short toast telling the user they have been muted.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

internal object BeMutedToast : () -> Unit {
    override fun invoke() {
        toastShort(R.string.live_be_mute_toast)
    }
}

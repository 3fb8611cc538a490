/*
 * Shows a short toast for the live_silent_all string resource.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

internal object SilentAllToast : () -> Unit {
    override fun invoke() {
        toastShort(R.string.live_silent_all)
    }
}

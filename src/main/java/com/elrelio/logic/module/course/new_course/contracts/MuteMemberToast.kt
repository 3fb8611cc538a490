/*
 * Shows a short toast confirming a mute change, choosing the mute text when isMute is true and the
 * unmute text otherwise.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

class MuteMemberToast(
    private val isMute: Boolean
) : (CourseLiveView) -> Unit {
    override fun invoke(view: CourseLiveView) {
        toastShort(
            if (isMute) R.string.live_mute_toast
            else R.string.live_dis_mute_toast
        )
    }
}

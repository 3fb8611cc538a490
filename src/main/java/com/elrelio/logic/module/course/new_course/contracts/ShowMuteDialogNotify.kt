/*
 * Captures a chat message's details with its muted and shielded flags, then asks the view to open
 * the mute dialog with them.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.im.MsgDetail

class ShowMuteDialogNotify(
    private val msgDetail: MsgDetail,
    private val isMuted: Boolean,
    private val isShield: Boolean
) : (CourseLiveView) -> Unit {
    override fun invoke(view: CourseLiveView) {
        view.onShowMuteDialog(msgDetail, isMuted, isShield)
    }
}

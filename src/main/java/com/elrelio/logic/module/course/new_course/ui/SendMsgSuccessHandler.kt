/*
 * Runs after a message is sent: it clears the input in both the presenter and the root view.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elneren.common.ext.isLandscape

internal class SendMsgSuccessHandler(private val activity: CourseLiveActivity) : () -> Unit {
    override fun invoke() {
        activity.presenter?.setInputMsg()
        activity.fastLiveRootView?.setInputMsg(null)
        // In landscape only, the control view is also hidden, with an argument of 0.
        if (activity.isLandscape())
            activity.fastLiveRootView?.controlView?.hide(0)
    }
}

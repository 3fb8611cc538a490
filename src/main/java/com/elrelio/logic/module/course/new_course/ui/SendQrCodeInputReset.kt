/*
 * Clears the input in the presenter and the root view, without the landscape step.
 */
package com.elrelio.logic.module.course.new_course.ui

internal class SendQrCodeInputReset(private val activity: CourseLiveActivity) : () -> Unit {
    override fun invoke() {
        activity.presenter?.setInputMsg()
        activity.fastLiveRootView?.setInputMsg(null)
    }
}

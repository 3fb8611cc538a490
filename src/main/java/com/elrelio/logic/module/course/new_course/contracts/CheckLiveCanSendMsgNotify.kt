/*
 * Applied to a CourseLiveView, calls setLiveEndInputMutedMsg on it and reads nothing else.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal object CheckLiveCanSendMsgNotify : (CourseLiveView) -> Unit {
    override operator fun invoke(viewNotify: CourseLiveView) {
        viewNotify.setLiveEndInputMutedMsg()
    }
}

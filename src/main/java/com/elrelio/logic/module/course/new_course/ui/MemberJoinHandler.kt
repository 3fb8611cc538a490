/*
 * Passes each received member count unchanged to the listener's count update.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.module.fastlive.OnFastLiveListener

class MemberJoinHandler(
    private val listener: OnFastLiveListener
) : (Long) -> Unit {

    override fun invoke(count: Long) {
        listener.onMemberCountUpdate(count)
    }
}

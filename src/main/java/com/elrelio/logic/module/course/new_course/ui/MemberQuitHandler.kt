/*
 * Passes each received member count unchanged to the listener's count update.
 */
package com.elrelio.logic.module.course.new_course.ui

class MemberQuitHandler(
    private val listener: FastLiveListener
) : (Long) -> Unit {

    override fun invoke(l: Long) {
        listener.onMemberCountUpdate(l)
    }
}

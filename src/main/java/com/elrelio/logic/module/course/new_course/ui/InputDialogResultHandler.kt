/*
 * Acts on a Boolean result for the text it was built with. False shows a toast that interaction is
 * not supported, and true sends the text.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

internal class InputDialogResultHandler(
    private val activity: CourseLiveActivity,
    private val text: String
) : (Boolean) -> Unit {
    override fun invoke(complete: Boolean) {
        if (!complete) toastShort(R.string.live_end_nonsupport_interaction)
        else activity.sendMsg(text)
    }
}

/*
 * Shows the next_live_yet_end string as a short toast; the ChapterView argument is never used.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

object NextLiveYetEndToast : (ChapterView) -> Unit {
    override fun invoke(view: ChapterView) {
        toastShort(R.string.next_live_yet_end)
    }
}

/*
 * Shows the next_is_datum string as a short toast and ignores the view passed in.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

object NextIsDatumToast : (ChapterView) -> Unit {
    override fun invoke(view: ChapterView) {
        toastShort(R.string.next_is_datum)
    }
}

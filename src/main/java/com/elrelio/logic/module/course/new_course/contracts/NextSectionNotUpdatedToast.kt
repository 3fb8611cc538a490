/*
 * Shows the next_section_not_updated string as a short toast; the view argument is never touched.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

object NextSectionNotUpdatedToast : (ChapterView) -> Unit {
    override fun invoke(view: ChapterView) {
        toastShort(R.string.next_section_not_updated)
    }
}

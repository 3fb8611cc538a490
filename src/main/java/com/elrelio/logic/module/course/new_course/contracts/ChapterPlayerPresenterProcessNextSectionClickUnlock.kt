/*
 * A stateless singleton ChapterView action that ignores the view and shows the next_unlock string
 * as a short toast.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.R

internal object ChapterPlayerPresenterProcessNextSectionClickUnlock: Function1<ChapterView, Unit> {
    override fun invoke(view: ChapterView) {
        toastShort(R.string.next_unlock)
    }
}

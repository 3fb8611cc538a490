/*
 * Hands the view its list of flag-and-range pairs for the index popup, passing the same list
 * instance it holds.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.PairAB
import kotlin.ranges.IntRange

internal class ShowIndexPopupAction(private val data: List<PairAB<Boolean, IntRange>>) {
    operator fun invoke(view: ChapterView) {
        view.showIndexPopup(data)
    }
}

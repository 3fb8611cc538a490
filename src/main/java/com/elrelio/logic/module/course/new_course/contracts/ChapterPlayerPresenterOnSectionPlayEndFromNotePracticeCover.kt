/*
 * A ChapterView action that shows the practice cover with the first flag true; the next section
 * may be null.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Section

internal class ChapterPlayerPresenterOnSectionPlayEndFromNotePracticeCover(private val cur: Section,
        private val next: Section?): Function1<ChapterView, Unit> {
    override fun invoke(view: ChapterView) {
        view.onPlayEndPracticeCover(true, cur, next)
    }
}

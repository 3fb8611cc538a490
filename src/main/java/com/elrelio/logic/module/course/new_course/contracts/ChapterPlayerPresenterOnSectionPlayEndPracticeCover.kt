/*
 * A ChapterView action that shows the practice cover with the first flag false, passing the
 * current and next sections.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Section

internal class ChapterPlayerPresenterOnSectionPlayEndPracticeCover(private val cur: Section,
        private val nextSection: Section): Function1<ChapterView, Unit> {
    override fun invoke(view: ChapterView) {
        view.onPlayEndPracticeCover(false, cur, nextSection)
    }
}

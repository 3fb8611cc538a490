/*
 * A ChapterView action that shows the practice-and-note cover with the first flag true and a next
 * section that may be null.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.NotePlayInfo
import com.elrelio.service_lib.api.bean.Section

internal class ChapterPlayerPresenterOnSectionPlayEndFromNotePracticeAndNoteCover(private val cur: Section,
        private val next: Section?,
        private val notePlayInfo: NotePlayInfo?
): Function1<ChapterView, Unit> {
    override fun invoke(view: ChapterView) {
        // If notePlayInfo was given as null, this throws NullPointerException here at invocation,
        // not at construction.
        view.onPlayEndPracticeAndNoteCover(true, cur, next, notePlayInfo!!)
    }
}

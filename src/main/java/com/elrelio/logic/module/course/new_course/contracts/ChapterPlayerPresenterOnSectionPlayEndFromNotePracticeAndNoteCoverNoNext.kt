/*
 * A ChapterView action that shows the practice-and-note cover with the first flag false and no
 * next section.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.NotePlayInfo
import com.elrelio.service_lib.api.bean.Section

internal class ChapterPlayerPresenterOnSectionPlayEndFromNotePracticeAndNoteCoverNoNext(private val cur: Section, 
        private val notePlayInfo: NotePlayInfo?): Function1<ChapterView, Unit> {
    override fun invoke(view: ChapterView) {
        // If notePlayInfo was given as null, this throws NullPointerException when invoked.
        view.onPlayEndPracticeAndNoteCover(false, cur, null, notePlayInfo!!)
    }
}

/*
 * A callable that holds one note and, when applied to a player view, hands it to makeNoteSuccess
 * with false.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.CorrelationNote

internal class RefreshMbaNoteViewNotify(
    private val note: CorrelationNote,
) : (CoursePlayerView) -> Unit {
    override fun invoke(view: CoursePlayerView) {
        view.makeNoteSuccess(note, false)
    }
}

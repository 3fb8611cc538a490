/*
 * Reports a marked note back to the player view through makeNoteSuccess, always with true as the
 * second argument.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.CorrelationNote

internal class MarkNoteSuccessAction(
    private val note: CorrelationNote
) : (CoursePlayerView) -> Unit {
    override fun invoke(playerView: CoursePlayerView) {
        playerView.makeNoteSuccess(note, true)
    }
}

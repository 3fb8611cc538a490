/*
 * View action that shows the captured note in a popup on the given CoursePlayerView.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.CorrelationNote

class CurrentTimeNotePopup(private val note: CorrelationNote) : (CoursePlayerView) -> Unit {
    override fun invoke(viewNotify: CoursePlayerView) {
        viewNotify.displayNotePopup(note)
    }
}

/*
 * Stateless view action that only calls setupNoteDialog on the view.
 */
package com.elrelio.logic.module.course.new_course.contracts

object CheckTryNoteCountSetupNoteDialog : (CoursePlayerView) -> Unit {
    override fun invoke(viewNotify: CoursePlayerView) {
        viewNotify.setupNoteDialog()
    }
}

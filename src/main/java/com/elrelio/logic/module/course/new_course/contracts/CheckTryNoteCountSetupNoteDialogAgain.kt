/*
 * Makes the same setupNoteDialog call as CheckTryNoteCountSetupNoteDialog, but as a separate
 * object.
 */
package com.elrelio.logic.module.course.new_course.contracts

object CheckTryNoteCountSetupNoteDialogAgain : (CoursePlayerView) -> Unit {
    override fun invoke(viewNotify: CoursePlayerView) {
        viewNotify.setupNoteDialog()
    }
}

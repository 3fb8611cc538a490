/*
 * Same as CheckTryNoteCountPlusTryDialog: it passes the presenter's current plusTryLeft to
 * setupPlusTryDialog each time it runs.
 */
package com.elrelio.logic.module.course.new_course.contracts

class CheckTryNoteCountPlusTryDialogAgain(private val presenter: CoursePlayerPresenter) : (CoursePlayerView) -> Unit {
    override fun invoke(viewNotify: CoursePlayerView) {
        viewNotify.setupPlusTryDialog(presenter.plusTryLeft)
    }
}

/*
 * View action that sets up the plus-try dialog, reading presenter.plusTryLeft only when it is
 * invoked.
 */
package com.elrelio.logic.module.course.new_course.contracts

class CheckTryNoteCountPlusTryDialog(private val presenter: CoursePlayerPresenter) : (CoursePlayerView) -> Unit {
    override fun invoke(viewNotify: CoursePlayerView) {
        viewNotify.setupPlusTryDialog(presenter.plusTryLeft)
    }
}

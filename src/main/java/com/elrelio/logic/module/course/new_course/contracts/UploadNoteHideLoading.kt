/*
 * A stateless shared callable that hides the player view's loading dialog when invoked.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal object UploadNoteHideLoading : (CoursePlayerView) -> Unit {
    override fun invoke(view: CoursePlayerView) {
        view.hideLoadingDialog()
    }

}

/*
 * Wraps showLoadingDialog as a function value to apply to a CourseDownloadView.
 */
package com.elrelio.logic.module.course.constracts

internal object ShowLoadingDialog : (CourseDownloadView) -> Unit {

    override fun invoke(view: CourseDownloadView) {
        view.showLoadingDialog()
    }

}

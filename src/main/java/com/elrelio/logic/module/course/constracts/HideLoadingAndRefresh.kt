/*
 * Refreshes the adapter with false, hides the loading dialog, then calls managerDownload, in that
 * order.
 */
package com.elrelio.logic.module.course.constracts

internal object HideLoadingAndRefresh : (CourseDownloadView) -> Unit {

    override fun invoke(view: CourseDownloadView) {
        view.refreshAdapter(false)
        view.hideLoadingDialog()
        view.managerDownload()
    }

}

/*
 * Asks the view to redraw its select-all control in the checked state.
 */
package com.elrelio.logic.module.course.constracts

internal object RefreshAllCheckedOn: (CourseDownloadView) -> Unit{
    override fun invoke(viewNotify: CourseDownloadView) {
        viewNotify.refreshAllCheckView(true)
    }

}

/*
 * Asks the view to redraw its select-all control as unchecked.
 */
package com.elrelio.logic.module.course.constracts

internal object RefreshAllCheckedOff :(CourseDownloadView) -> Unit{
    override fun invoke(viewNotify: CourseDownloadView) {
        viewNotify.refreshAllCheckView(false)
    }
}

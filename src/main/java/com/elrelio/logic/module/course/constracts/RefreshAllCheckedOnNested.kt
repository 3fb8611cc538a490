/*
 * Makes the same call as RefreshAllCheckedOn and redraws the select-all control as checked.
 */
package com.elrelio.logic.module.course.constracts

internal object RefreshAllCheckedOnNested :(CourseDownloadView) -> Unit{
    override fun invoke(viewNotify: CourseDownloadView) {
        viewNotify.refreshAllCheckView(true)
    }
}

/*
 * Tells the view that nothing is checked and nothing can be downloaded.
 */
package com.elrelio.logic.module.course.constracts

internal object AllNotCheckNotify: (CourseDownloadView) -> Unit{
    override fun invoke(viewNotifyMain: CourseDownloadView) {
        viewNotifyMain.changeCheckState(false, false)
    }
}

/*
 * Reports the inverse of flag as the all-checked state, so flag true gives false, together with
 * the current download state.
 */
package com.elrelio.logic.module.course.constracts

internal class StageCheckNotify(val flag: Boolean, private val downloadState: () -> Boolean) : (CourseDownloadView) -> Unit {
    override fun invoke(viewNotifyMain: CourseDownloadView) {
        viewNotifyMain.changeCheckState(!flag, downloadState())
    }

}

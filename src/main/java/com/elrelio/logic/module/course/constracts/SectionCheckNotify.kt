/*
 * Always reports not-all-checked to the view, with the download state computed at invoke time.
 */
package com.elrelio.logic.module.course.constracts

internal class SectionCheckNotify(private val downloadState: () -> Boolean) : (CourseDownloadView) -> Unit {
    override fun invoke(viewNotifyMain: CourseDownloadView) {
        viewNotifyMain.changeCheckState(false, downloadState())
    }
}

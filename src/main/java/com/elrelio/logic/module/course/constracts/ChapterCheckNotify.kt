/*
 * Passes the view the shared all-checked flag and a freshly computed download state, reading both
 * at invoke time.
 */
package com.elrelio.logic.module.course.constracts

import kotlin.jvm.internal.Ref

internal class ChapterCheckNotify(val isAllCheck: Ref.BooleanRef, private val downloadState: () -> Boolean) : (CourseDownloadView) -> Unit {
    override fun invoke(viewNotifyMain: CourseDownloadView) {
        viewNotifyMain.changeCheckState(isAllCheck.element, downloadState())
    }

}

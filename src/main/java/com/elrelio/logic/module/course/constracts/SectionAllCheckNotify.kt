/*
 * Sends the view the all-checked value held in the shared ref and the current download state from
 * the supplied check.
 */
package com.elrelio.logic.module.course.constracts

import kotlin.jvm.internal.Ref

internal class SectionAllCheckNotify(val isAllState: Ref.BooleanRef, private val downloadState: () -> Boolean) : (CourseDownloadView) -> Unit {
    override fun invoke(viewNotifyMain: CourseDownloadView) {
        viewNotifyMain.changeCheckState(isAllState.element, downloadState())
    }
}

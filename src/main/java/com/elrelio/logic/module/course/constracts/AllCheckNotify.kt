/*
 * Tells the view that everything is checked, reading the shared download flag only when invoked.
 */
package com.elrelio.logic.module.course.constracts

import kotlin.jvm.internal.Ref

internal class AllCheckNotify(val canDownload: Ref.BooleanRef) : (CourseDownloadView) -> Unit {
    override fun invoke(viewNotifyMain: CourseDownloadView) {
        viewNotifyMain.changeCheckState(true, canDownload.element)
    }
}

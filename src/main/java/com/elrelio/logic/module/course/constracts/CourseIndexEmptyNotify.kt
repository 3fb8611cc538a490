/*
 * Tells the view that the course index has no entries to show.
 */
package com.elrelio.logic.module.course.constracts

internal object CourseIndexEmptyNotify : (CourseDownloadView) -> Unit {
    override fun invoke(viewNotify: CourseDownloadView) {
        viewNotify.onIndexEmpty()
    }

}

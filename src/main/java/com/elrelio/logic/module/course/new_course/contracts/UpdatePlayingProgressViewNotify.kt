/*
 * A callable carrying an integer progress value, forwarded unchanged to the view's
 * playVideoProgress when invoked.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal class UpdatePlayingProgressViewNotify(
    private val progress: Int,
) : (CoursePlayerView) -> Unit {
    override fun invoke(view: CoursePlayerView) {
        view.playVideoProgress(progress)
    }
}

/*
 * A callable carrying a float percent, forwarded unchanged to the view's playVideoProgress when
 * invoked.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal class UpdatePlayingPercentViewNotify(
    private val percent: Float,
) : (CoursePlayerView) -> Unit {
    override fun invoke(view: CoursePlayerView) {
        view.playVideoProgress(percent)
    }
}

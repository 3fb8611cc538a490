/*
 * Stateless action that calls prepareLive on the player view it receives.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal object PlayLiveAction : (CoursePlayerView) -> Unit {
    override fun invoke(playerView: CoursePlayerView) {
        playerView.prepareLive()
    }
}

/*
 * Stateless action that calls playVideoPause on the player view it receives.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal object PlaySectionPauseAction : (CoursePlayerView) -> Unit {
    override fun invoke(playerView: CoursePlayerView) {
        playerView.playVideoPause()
    }
}

/*
 * Stateless action that calls playVideoBegin on the player view it receives.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal object PlaySectionBeginAction : (CoursePlayerView) -> Unit {
    override fun invoke(playerView: CoursePlayerView) {
        playerView.playVideoBegin()
    }
}

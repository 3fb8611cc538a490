/*
 * Binds a player view when it is built and calls playVideoEnd when invoked.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal class PlaySectionEndAction(
    private val playerView: CoursePlayerView
) : () -> Unit {
    override fun invoke() {
        playerView.playVideoEnd()
    }
}

/*
 * Binds a player view when it is built and calls playVideoEndFromNote when invoked with no
 * arguments.
 */
package com.elrelio.logic.module.course.new_course.contracts

internal class PlaySectionEndFromNoteAction(
    private val playerView: CoursePlayerView
) : () -> Unit {
    override fun invoke() {
        playerView.playVideoEndFromNote()
    }
}

/*
 * When applied to a player view, posts an audio skip for the captured section, passing the section
 * id as a string.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Section

internal class PlayAudioSkipAction(
    private val section: Section
) : (CoursePlayerView) -> Unit {
    override fun invoke(playerView: CoursePlayerView) {
        playerView.postAudioSkip(section.id.toString())
    }
}

/*
 * Captures a section and, when applied to a player view, passes it to prepareQuesSection.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Section

internal class PlayQuesSectionAction(
    private val section: Section
) : (CoursePlayerView) -> Unit {
    override fun invoke(playerView: CoursePlayerView) {
        playerView.prepareQuesSection(section)
    }
}

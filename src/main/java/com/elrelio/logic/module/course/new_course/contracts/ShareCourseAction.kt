/*
 * Captures a course detail and, when applied to a player view, opens the share sheet for it.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.CourseDetail

internal class ShareCourseAction(
    private val detail: CourseDetail
) : (CoursePlayerView) -> Unit {
    override fun invoke(playerView: CoursePlayerView) {
        playerView.showShareSheet(detail)
    }
}

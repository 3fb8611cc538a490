/*
 * View action that opens the course files screen for a course, passing the course id as a string
 * under the course_id extra.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.module.course.new_course.ui.CourseFilesActivity
import com.elrelio.service_lib.api.bean.CourseDetail

internal class JumpToHandouts(
    private val detail: CourseDetail
) : (CoursePlayerView) -> Unit {

    override fun invoke(viewNotify: CoursePlayerView) {
        viewNotify.goActivity(CourseFilesActivity::class.java, arrayOf("course_id" to detail.id.toString()))
    }
}

/*
 * View action that starts CoursePurchaseActivity by passing the captured course id to goActivity
 * as a single pair under the key course_id.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.module.course.new_course.ui.CoursePurchaseActivity

class GoToCoursePurchase(private val courseId: String) : (CoursePlayerView) -> Unit {
    override fun invoke(viewNotify: CoursePlayerView) {
        viewNotify.goActivity(CoursePurchaseActivity::class.java, arrayOf(
                "course_id" to courseId
        ), true)
    }
}

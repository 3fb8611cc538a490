/*
 * Builds a view action that opens CourseDirectoryActivity for the presenter's course. The course
 * id is read when the action runs, not when it is built.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.module.course.new_course.ui.CourseDirectoryActivity

internal class CourseDirectoryNavigatorAfterPay(
        private val presenter: CoursePurchasePresenter
) : (CoursePurchaseView) -> Unit {
    override fun invoke(view: CoursePurchaseView) {
        val courseId = presenter.courseDetail?.id?.toString()
        // With no courseDetail loaded, this pair carries a null course_id value rather than
        // leaving the extra out.
        val extras = arrayOf<Pair<String, Any?>>("course_id" to courseId)
        view.goActivity(CourseDirectoryActivity::class.java, extras, true)
    }
}

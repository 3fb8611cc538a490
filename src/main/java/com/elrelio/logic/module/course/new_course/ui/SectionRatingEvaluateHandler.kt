/*
 * Passes the label and score chosen in the rating dialog to the presenter's evaluateAdd when a
 * presenter exists.
 */
package com.elrelio.logic.module.course.new_course.ui

internal class SectionRatingEvaluateHandler(
    private val activity: CoursePlayerActivity
) : (String, Int) -> Unit {

    override fun invoke(label: String, score: Int) {
        activity.presenter?.evaluateAdd(label, score)
    }
}

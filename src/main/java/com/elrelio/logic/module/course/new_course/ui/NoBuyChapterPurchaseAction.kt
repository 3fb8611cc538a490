/*
 * Runs the purchase-state action for the chapter panel: a bought course opens
 * CourseDirectoryActivity, and a course that is not bought shows a sign-up hint or a buy hint.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.toast
import com.elrelio.logic.R

internal class NoBuyChapterPurchaseAction(val fragment: CourseChapterFragment) : () -> Unit {
    override fun invoke() {
        // isBuy is nullable, so when it or purchaseInfoProvider is null, neither branch runs and
        // nothing happens.
        val isBuy = fragment.purchaseInfoProvider?.isBuy()
        //已购买，进入目录
        if (isBuy == true) {
            // The course id falls back to an empty string when the presenter is null.
            fragment.hostActivity.internalStartActivity(
                CourseDirectoryActivity::class.java,
                "course_id" to (fragment.presenter?.courseId ?: "")
            )
        }
        //未购买，按免费课或收费课分别提示
        if (isBuy == false) {
            val isFreeCourse = fragment.purchaseInfoProvider?.isFreeCourse()
            if (isFreeCourse == true) {
                toast(R.string.new_course_after_signing_up)
            }
            if (isFreeCourse == false) {
                toast(R.string.new_course_after_buy)
            }
        }
    }
}

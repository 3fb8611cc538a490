/*
 * Dismisses the activity's coupon dialog when one is held, and does nothing otherwise.
 */
package com.elrelio.logic.module.course.ui

internal class DismissCouponDialogAction(private val activity: CoursePackageActivity) :
    Function0<Unit> {
    override fun invoke() {
        activity.courseFavorableDialog?.dismiss()
    }
}

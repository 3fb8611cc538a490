/*
 * Closes the purchase activity's coupon dialog when invoked; nothing happens if that dialog is
 * null.
 */
package com.elrelio.logic.module.course.new_course.ui

internal class CouponDialogDismissAction(
    private val activity: CoursePurchaseActivity
) : () -> Unit {

    override fun invoke() {
        activity.courseFavorableDialog?.dismiss()
    }
}

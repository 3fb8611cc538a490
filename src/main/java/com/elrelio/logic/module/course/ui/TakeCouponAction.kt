/*
 * Asks the activity's presenter to take the coupon at a list position, but only when that coupon
 * is not yet taken.
 */
package com.elrelio.logic.module.course.ui

internal class TakeCouponAction(
    private val activity: CoursePackageActivity,
    private val position: Int
) :
    Function0<Unit> {

    override fun invoke() {
        // Needs the adapter and its data to exist and the position to be in range; otherwise the
        // non-null assertions throw.
        val takeStatus: Boolean = activity.courseFavorableAdapter?.data!![position].takeStatus
        if (!takeStatus) {
            activity.presenter?.takeCoupon(activity.courseFavorableAdapter?.data!![position].couponId?.toInt()?:0,position)
        }
    }
}

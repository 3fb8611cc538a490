/*
 * Claims the coupon at a fixed adapter position through the presenter, but only while that
 * coupon's take status is still false.
 */
package com.elrelio.logic.module.course.new_course.ui

import com.elrelio.logic.module.mine.adapter.CourseFavorableAdapter

internal class CouponTakeAction(
    private val adapter: CourseFavorableAdapter,
    private val position: Int,
    private val activity: CoursePurchaseActivity
) : () -> Unit {

    override fun invoke() {
        if (!adapter.data[position].takeStatus) {
            // A null couponId is sent as 0; position must be a valid index into adapter.data.
            activity.presenter?.takeCoupon(
                adapter.data[position].couponId?.toInt() ?: 0,
                position
            )
        }
    }
}

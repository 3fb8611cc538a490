/*
 * Builds a view action that opens OrderActivity for one SKU and passes along the payment type,
 * coupon and share data. Only the SKU and coupon are fixed when the action is built.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.module.mine.ui.OrderActivity
import com.elrelio.service_lib.api.bean.Sku

internal class PlaceOrderNavigator(
        private val sku: Sku,
        private val presenter: CoursePurchasePresenter,
        private val couponId: Long?
) : (CoursePurchaseView) -> Unit {
    override fun invoke(view: CoursePurchaseView) {
        // The SKU id goes in as a string, couponId stays a nullable Long, and the presenter's
        // payType and share fields are read when the action runs.
        view.goActivity(
                OrderActivity::class.java, arrayOf(
                "sku_id" to "${sku.id}",
                "pay_type" to presenter.payType,
                "couponId" to couponId,
                "shareId" to presenter.shareId,
                "shareType" to presenter.shareType
        )
        )
    }
}

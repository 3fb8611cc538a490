/*
 * Builds a view action that opens OrderActivity for one SKU with payment type, coupon and share
 * data. Unlike PlaceOrderNavigator, the coupon id is a non-null String.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.module.mine.ui.OrderActivity
import com.elrelio.service_lib.api.bean.Sku

internal class ProcessBuyOrderNavigator(
        private val sku: Sku,
        private val presenter: CoursePurchasePresenter,
        private val couponId: String,
) : (CoursePurchaseView) -> Unit {
    override fun invoke(view: CoursePurchaseView) {
        // The SKU id goes in as a string, and the presenter's payType and share fields are read
        // when the action runs.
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

/*
 * Builds a view action that gives the view the SKU together with a flag saying whether
 * canHuabeiPay holds.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Sku

internal class CoursePayStatusNotifier(
        private val sku: Sku,
        private val presenter: CoursePurchasePresenter
) : (CoursePurchaseView) -> Unit {
    /**
     * With no courseDetail loaded, the flag is false.
     */
    override fun invoke(view: CoursePurchaseView) = view.provideCoursePayStatus(
            sku, presenter.courseDetail?.canHuabeiPay() ?: false
    )
}

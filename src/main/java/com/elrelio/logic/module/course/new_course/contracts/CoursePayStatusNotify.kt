/*
 * Sends the Sku to provideCoursePayStatus along with a canHuabeiPay flag. The flag is read from
 * the presenter's courseDetail when this is invoked, and is false while courseDetail is null.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Sku

class CoursePayStatusNotify(
    private val sku: Sku,
    private val presenter: CoursePurchasePresenter,
) : Function1<CoursePurchaseView, Unit> {

    override fun invoke(viewNotify: CoursePurchaseView) =
        viewNotify.provideCoursePayStatus(sku, presenter.courseDetail?.canHuabeiPay() ?: false)

}

/*
 * Makes the same call as OnBuyPackageNotify: invoking it passes the held Sku and the detail's
 * coursePackage to setupCoursePackageDialog on the view.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.Sku

class HuaBeiPackageNotify(
    private val sku: Sku,
    private val detail: CourseDetail,
) : Function1<CoursePurchaseView, Unit> {

    override fun invoke(viewNotify: CoursePurchaseView) = viewNotify.setupCoursePackageDialog(sku , detail.coursePackage)

}

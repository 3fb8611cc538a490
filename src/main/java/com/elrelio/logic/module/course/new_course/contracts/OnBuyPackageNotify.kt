/*
 * Invoking it calls setupCoursePackageDialog on the view with the held Sku and the coursePackage
 * of the held CourseDetail.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.Sku

class OnBuyPackageNotify(
    private val sku: Sku,
    private val detail: CourseDetail,
) : Function1<CoursePurchaseView, Unit> {

    override fun invoke(viewNotify: CoursePurchaseView) = viewNotify.setupCoursePackageDialog(sku, detail.coursePackage)

}

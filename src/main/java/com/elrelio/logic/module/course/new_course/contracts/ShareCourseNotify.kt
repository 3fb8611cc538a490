/*
 * Holds a CourseDetail; invoking it with the purchase view passes that detail whole to
 * showShareDialog.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.CourseDetail

class ShareCourseNotify(
    private val detail: CourseDetail,
) : Function1<CoursePurchaseView, Unit> {

    override fun invoke(viewNotify: CoursePurchaseView) = viewNotify.showShareDialog(detail)

}

/*
 * Holds a course estimate response; invoking it with the purchase view forwards the response data
 * to courseEstimate.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseEstimateBean

class CourseEstimateNotify(
    private val resp: ComResp<CourseEstimateBean>,
) : Function1<CoursePurchaseView, Unit> {
    override fun invoke(viewNotify: CoursePurchaseView) {
        viewNotify.courseEstimate(resp.data)
    }
}

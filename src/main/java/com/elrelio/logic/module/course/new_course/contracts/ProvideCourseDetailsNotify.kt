/*
 * Wraps a course detail response; invoking it with the purchase view hands the whole CourseDetail
 * in data to provideCourseDetails.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseDetail

class ProvideCourseDetailsNotify(private val resp: ComResp<CourseDetail>) : Function1<CoursePurchaseView, Unit> {

    override fun invoke(viewNotify: CoursePurchaseView) = viewNotify.provideCourseDetails(resp.data)

}

/*
 * Invoking it calls alreadyBuyCourse on the view with the relaUrl from the held CourseDetail
 * response and the auto2Buy flag given at construction.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseDetail

class AlreadyBuyNotify(
    private val resp: ComResp<CourseDetail>,
    private val auto2Buy: Boolean,
) : Function1<CoursePurchaseView, Unit> {

    override fun invoke(viewNotify: CoursePurchaseView) {
        viewNotify.alreadyBuyCourse(resp.data.relaUrl, auto2Buy)
    }

}

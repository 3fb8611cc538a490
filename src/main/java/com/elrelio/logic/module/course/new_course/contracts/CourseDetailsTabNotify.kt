/*
 * Holds a tab-list response; invoking it with the purchase view passes resp.data unchanged to
 * setCourseTab.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseTabBean

class CourseDetailsTabNotify(
    private val resp: ComResp<List<CourseTabBean>>,
) : (CoursePurchaseView) -> Unit {

    override fun invoke(viewNotify: CoursePurchaseView) = viewNotify.setCourseTab(resp.data)
}

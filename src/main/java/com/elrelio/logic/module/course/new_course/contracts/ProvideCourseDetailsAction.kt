/*
 * View action that hands only the response's data to provideCourseDetails, leaving the rest of the
 * ComResp wrapper out.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseDetail

class ProvideCourseDetailsAction(private val resp: ComResp<CourseDetail>) : (CoursePlayerView) -> Unit {
    override fun invoke(viewNotify: CoursePlayerView) {
        viewNotify.provideCourseDetails(resp.data)
    }
}

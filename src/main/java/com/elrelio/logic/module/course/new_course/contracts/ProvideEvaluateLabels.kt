/*
 * View action that hands the evaluation labels from a response to the view, passing the response's
 * data through unchanged and unchecked.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.EvaluateLabel

internal class ProvideEvaluateLabels(
    private val response: ComResp<List<EvaluateLabel>>
) : (CoursePlayerView) -> Unit {

    override fun invoke(viewNotify: CoursePlayerView) {
        viewNotify.provideEvaluateLabels(response.data)
    }
}

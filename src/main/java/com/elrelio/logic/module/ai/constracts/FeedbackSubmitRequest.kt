/*
 * Suspending call that sends the answer-feedback object as given to the feedbackSubmit endpoint
 * and returns its Boolean response wrapper.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.AiAnswerFeedbackVo
import com.elrelio.service_lib.client.ApiClient

internal suspend fun feedbackSubmit(rep: AiAnswerFeedbackVo): ComResp<Boolean> {
    val vo = rep
    return ApiClient.retrofit().feedbackSubmit(vo)
}

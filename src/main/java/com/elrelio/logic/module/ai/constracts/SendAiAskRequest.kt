/*
 * Suspending call that posts an AI ask payload and returns an integer result wrapped in a ComResp.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.AiAnswerAskSo
import com.elrelio.service_lib.client.ApiClient

internal suspend fun sendAiAskRequest(so: AiAnswerAskSo): ComResp<Int> {
    return ApiClient.retrofit().sendAiAsk(so)
}

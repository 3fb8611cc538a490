/*
 * Suspending call that loads the message list for a session, sending sessionId as aiSessionId.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.AiAnswerMessageVo
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchMsgList(sessionId: Int): ComResp<List<AiAnswerMessageVo>> {
    val id = sessionId
    return ApiClient.retrofit().getMessagesList(aiSessionId = id)
}

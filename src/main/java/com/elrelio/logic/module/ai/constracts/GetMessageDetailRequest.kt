/*
 * Suspending call that fetches one message's detail by its messageId and returns the wrapped
 * message object.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.AiAnswerMessageVo
import com.elrelio.service_lib.client.ApiClient

internal suspend fun getMessageDetail(messageId: Int): ComResp<AiAnswerMessageVo> {
    return ApiClient.retrofit().getMessageDetail(messageId = messageId)
}

/*
 * Suspending call that records the chosen question for a session by sending the message's
 * sessionId and the detail's id to choiceAskQues.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.QuesDetail
import com.elrelio.service_lib.client.ApiClient

internal suspend fun confirmQuesChoice(msg: AISessionMsg, detail: QuesDetail): ComResp<Int> {
    return ApiClient.retrofit().choiceAskQues(
        historyId = msg.sessionId,
        quesId = detail.id
    )
}

/*
 * View action that sets the input box from a session history response: enablement from askEnable,
 * and an expiry notice as the text when the session has expired.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.AiAnswerHistoryVo

/**
 * 功能描述: 根据会话是否过期处理输入框状态
 */
internal class ShowAiSessionExpiredState(private val resp: ComResp<AiAnswerHistoryVo>) : (MainSessionView) -> Unit {
    override fun invoke(viewNotify: MainSessionView) {
        // The input type and score arguments are always null here.
        viewNotify.onHandleInputViewState(
            resp.data.askEnable, if (resp.data.sessionExpired) "历史会话已过期" else null,
            null, null
        )
    }
}

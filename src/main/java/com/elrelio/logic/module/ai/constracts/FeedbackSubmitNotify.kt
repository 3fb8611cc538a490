/*
 * View action that reports a feedback result to MainSessionView, keyed by the message's msgId.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.service_lib.api.bean.AiAnswerFeedbackVo

internal class FeedbackSubmitNotify(
    private val msg: AISessionMsg,
    private val rep: AiAnswerFeedbackVo
) : (MainSessionView) -> Unit {

    override fun invoke(viewNotify: MainSessionView) {
        viewNotify.submitFeedbackResult(
            msgId = this.msg.msgId,
            likeStatus = this.rep.likeStatus!!
        )
    }
}

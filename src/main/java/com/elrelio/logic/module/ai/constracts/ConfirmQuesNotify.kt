/*
 * View action that passes the wrapped message's msgId to MainSessionView.onConfirmQues.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.module.ai.mdoel.AISessionMsg

internal class ConfirmQuesNotify(private val msg: AISessionMsg) : (MainSessionView) -> Unit {

    override fun invoke(viewNotify: MainSessionView) {
        viewNotify.onConfirmQues(this.msg.msgId)
    }
}

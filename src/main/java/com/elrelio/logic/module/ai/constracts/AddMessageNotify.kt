/*
 * View action that appends the wrapped message to MainSessionView through addMessage.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.module.ai.mdoel.AISessionMsg

internal class AddMessageNotify(private val thisApply: AISessionMsg) : (MainSessionView) -> Unit {

    override fun invoke(viewNotify: MainSessionView) {
        viewNotify.addMessage(msg = this.thisApply)
    }
}

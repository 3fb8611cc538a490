/*
 * View callback that keeps a whole session message but passes only its msgId when reporting that
 * the target school was set.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.module.ai.mdoel.AISessionMsg

internal class ShowSetTargetSchoolSucceed(private val msg: AISessionMsg) : (MainSessionView) -> Unit {
    override fun invoke(viewNotify: MainSessionView) { viewNotify.setTargetSchoolSucceed(msg.msgId) }
}

/*
 * View action that hands a prepared message list to the session view when invoked.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.module.ai.mdoel.AISessionMsg

/** 功能描述: 向页面提供消息列表
 */
internal class ProvideHistoryMessages(private val newList: ArrayList<AISessionMsg>) : (MainSessionView) -> Unit {
    override fun invoke(viewNotify: MainSessionView) {
        // The same list instance held by this action is passed.
        viewNotify.provideMessagesList(newList)
    }
}

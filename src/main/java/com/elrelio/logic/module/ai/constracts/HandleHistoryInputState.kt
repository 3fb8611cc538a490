/*
 * Invoked with the session view, this action sets the input box from a history answer message,
 * with the input type mapped through the presenter.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.bean.AiAnswerMessageVo

/**
 * 功能描述: 处理可输入状态，包含文案，占位
 */
internal class HandleHistoryInputState(private val messageVo: AiAnswerMessageVo, private val presenter: MainSessionPresenter)
    : (MainSessionView) -> Unit {
    override fun invoke(viewNotify: MainSessionView) {
        // The score comes from the presenter when invoked, not when built, and is sent as null if
        // absent.
        viewNotify.onHandleInputViewState(
            messageVo.inputEnableFlag,
            messageVo.inputText,
            presenter.getInputType(messageVo.inputType),
            presenter.suggestScore?.toString()
        )
    }
}

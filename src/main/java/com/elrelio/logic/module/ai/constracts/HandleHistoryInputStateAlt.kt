/*
 * Sets the input box state from a history answer message when invoked with the session view, using
 * the presenter for input type mapping and score.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.bean.AiAnswerMessageVo

/**
 * 功能描述: 处理可输入状态，包含文案，占位
 */
internal class HandleHistoryInputStateAlt(private val messageVo: AiAnswerMessageVo, private val presenter: MainSessionPresenter)
    : (MainSessionView) -> Unit {
    override fun invoke(viewNotify: MainSessionView) {
        // The suggested score is converted to text only if present; otherwise null is passed.
        viewNotify.onHandleInputViewState(
            messageVo.inputEnableFlag,
            messageVo.inputText,
            presenter.getInputType(messageVo.inputType),
            presenter.suggestScore?.toString()
        )
    }
}

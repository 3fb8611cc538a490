/*
 * View action that, when invoked with the session view, pushes one answer message's input box
 * state: enable flag, text, presenter-mapped input type and suggested score.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.bean.AiAnswerMessageVo

/**
 * 功能描述: 处理可输入状态，包含文案，占位
 */
internal class GetMessageDetailInputState(private val messageVo: AiAnswerMessageVo, private val presenter: MainSessionPresenter)
    : (MainSessionView) -> Unit {
    override fun invoke(viewNotify: MainSessionView) {
        // The suggested score is read from the presenter at call time and passed as null when
        // unset.
        viewNotify.onHandleInputViewState(
            messageVo.inputEnableFlag,
            messageVo.inputText,
            presenter.getInputType(messageVo.inputType),
            presenter.suggestScore?.toString()
        )
    }
}

/*
 * Defines the screen-side contract that session presenters call back into, extending MVPView.
 * Presenters push notices, rendered page, input and panel states, and business results through it.
 * The factory hands one view to whichever presenter it builds.
 */
package com.elrelio.logic.module.ai.session.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.ai.session.config.SessionMode
import com.elrelio.logic.module.ai.session.controller.SessionBusinessPanelState
import com.elrelio.logic.module.ai.session.controller.SessionInputUiState
import com.elrelio.logic.module.ai.session.result.SessionBusinessResult
import com.elrelio.service_lib.api.bean.AIReasonType

interface SessionShellView : MVPView {
    /**
     * AI 询问完成
     */
    fun sendSuccess()

    /**
     * 选校输入分数超出范围
     */
    fun inputScoreOutOfRange()

    fun provideReasonList(userDataList: List<AIReasonType>)

    fun renderPage(mode: SessionMode, status: Int)

    fun renderSessionState(status: Int)

    fun renderInputState(state: SessionInputUiState)

    /**
     * Implementations must accept a null panel state.
     */
    fun renderBusinessPanel(state: SessionBusinessPanelState?)

    fun handleBusinessResult(result: SessionBusinessResult)

}

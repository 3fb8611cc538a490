/*
 * Drives the default free-chat session. Text that is sent becomes an ask request, and the first
 * reply received or the first history load moves the page into the message-list state and shows
 * the free-chat entrance panel. Content state lives in the base presenter's runtimeState rather
 * than in this class. Until the switch to the message list, keyboard changes toggle the page
 * between the guide and focused states; after the switch they have no effect on it.
 */
package com.elrelio.logic.module.ai.session.constracts

import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.session.config.SessionContentState
import com.elrelio.logic.module.ai.session.controller.SessionBusinessPanelState
import com.elrelio.logic.module.ai.session.result.MessageUpdateAction
import com.elrelio.logic.module.ai.session.result.SessionBusinessIntent
import com.elrelio.logic.module.ai.session.result.SessionBusinessResult
import com.elrelio.service_lib.api.bean.AiAnswerMessageVo

class DefaultSessionPresenter(
    view: SessionShellView,
) : BaseSessionPresenter(view) {

    override fun initSession() {
    }

    override fun isLoadShortcut(): Boolean = false

    /**
     * Reads and writes runtimeState directly, so no separate copy can drift out of sync.
     */
    private var sessionContentState: Int
        get() = runtimeState.sessionContentState
        set(value) {
            runtimeState.sessionContentState = value
        }

    override fun handleIntent(intent: SessionBusinessIntent) {
        // The base class handles every intent first; only SendMsg gets extra work here, and all
        // other intents pass through the when unchanged.
        super.handleIntent(intent)
        when (intent) {
            is SessionBusinessIntent.SendMsg -> {
                requestSendAsk(buildMsgSo(intent.text))
            }
            else -> Unit
        }
    }

    override fun receivedMsgPreHook(
        originalMsg: AiAnswerMessageVo,
        messages: AISessionMsg
    ) {
        // Every incoming reply calls this, but the guard inside means only the first one changes
        // anything.
        onEnterSessionList()
    }

    override fun receivedMsgLaterHook(
        originalMsg: AiAnswerMessageVo,
        messages: AISessionMsg
    ) {
    }

    override fun buildHistoryMessageAction(
        originalList: List<AiAnswerMessageVo>,
        messages: List<AISessionMsg>
    ): MessageUpdateAction {
        // Switches state before returning, so restored history is shown as the message list and
        // never the guide, and it is replaced as one SetHistory action.
        onEnterSessionList()
        return MessageUpdateAction.SetHistory(messages)
    }

    override fun onKeyboardChange(height: Int) {
        super.onKeyboardChange(height)
        // super runs before isPopKeyBoard is read. Outside STATE_SESSION, an open keyboard renders
        // FOCUSED and a closed one renders GUIDE.
        if (sessionContentState!=SessionContentState.STATE_SESSION){
            val state = if (isPopKeyBoard) SessionContentState.STATE_FOCUSED else SessionContentState.STATE_GUIDE
            dispatchResult(SessionBusinessResult.RenderSessionState(state))
        }
    }

    private fun onEnterSessionList() {
        // Makes the method idempotent: the state render and the entrance-panel update are
        // dispatched only on the first transition.
        if (sessionContentState!=SessionContentState.STATE_SESSION) {
            sessionContentState = SessionContentState.STATE_SESSION
            dispatchResult(SessionBusinessResult.RenderSessionState(state = sessionContentState))
            dispatchResult(
                SessionBusinessResult.BusinessPanelChanged(
                    state = SessionBusinessPanelState.FreeChatEntrances(
                        visible = true
                    )
                )
            )
        }
    }
}

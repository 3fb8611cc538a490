/*
 * Drives an AI question-answering session on top of BaseSessionPresenter. On start it may load
 * history, may run an OCR question search, and always publishes the deep-thinking panel state.
 * User intents and message-item actions run the base handlers first, then send messages, toggle
 * deep thinking, preview images, expand messages or confirm a question. Network work goes through
 * requestApi with a response callback. Every outcome reaches the view as a SessionBusinessResult
 * through dispatchResult.
 */
package com.elrelio.logic.module.ai.session.constracts

import com.elrelio.logic.module.ai.mdoel.AIQuesList
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.session.adapter.SessionMessageAction
import com.elrelio.logic.module.ai.session.config.EntranceType
import com.elrelio.logic.module.ai.session.controller.SessionBusinessPanelState
import com.elrelio.logic.module.ai.session.result.MessageUpdateAction
import com.elrelio.logic.module.ai.session.result.SessionBusinessIntent
import com.elrelio.logic.module.ai.session.result.SessionBusinessResult
import com.elrelio.logic.module.ai.session.result.SessionNavigateCommand
import com.elrelio.logic.module.ai.session.runtime.SessionRuntimeState
import com.elrelio.logic.sys.UserController
import com.elrelio.service_lib.api.bean.AiAnswerMessageVo
import com.elrelio.service_lib.api.bean.AiAnswerQuesSearchSo

class QASessionPresenter(view: SessionShellView) : BaseSessionPresenter(view) {
    /**
     * The getter reads runtimeState on every access, so it returns whatever the base class
     * currently holds rather than a copy.
     */
    private val state: SessionRuntimeState get() = runtimeState

    override fun initSession() {
        // History loads only when no history id is set but a question id is. For example,
        // historyId 0 with questionId 5 loads it, while historyId 3 skips it.
        if (state.historyId <= 0 && state.questionId > 0) {
            requestHistoryMsg(sessionId)
        }

        // The search runs when an OCR image URL is present. With no URL it runs only if OCR text
        // is non-empty, and with neither nothing is searched. A null URL is sent as an empty
        // string.
        if (state.ocrImageUrl.isNullOrEmpty()) {
            if (!state.ocrText.isNullOrEmpty()) {
                ocrSearchQues(state.sessionId, state.ocrImageUrl ?: "", state.ocrText)
            }
        } else {
            ocrSearchQues(state.sessionId, state.ocrImageUrl ?: "", state.ocrText)
        }

        // This runs on every init, so the panel starts with the stored enableThinking flag.
        dispatchResult(
            SessionBusinessResult.BusinessPanelChanged(
                SessionBusinessPanelState.AiQaDeepThinking(state.enableThinking),
            )
        )
    }

    override fun handleIntent(intent: SessionBusinessIntent) {
        // Only SendMsg and DeepThinkingChanged get extra handling here after the base handler.
        super.handleIntent(intent)
        when (intent) {
            is SessionBusinessIntent.SendMsg -> requestSendAsk(buildMsgSo(intent.text))
            is SessionBusinessIntent.DeepThinkingChanged -> changeDeepThinking(intent.isOpen)
            else -> Unit
        }
    }

    override fun onMsgItemAction(message: AISessionMsg, action: SessionMessageAction) {
        super.onMsgItemAction(message, action)
        when (action) {
            // The message must hold image content, because the preview opens with its imageUrl.
            SessionMessageAction.ClickImage -> dispatchResult(
                SessionBusinessResult.Navigate(
                    SessionNavigateCommand.OpenImagePreview(message.asImageContent().imageUrl),
                )
            )

            SessionMessageAction.ExpandChanged -> dispatchResult(SessionBusinessResult.MessageExpanded)
            SessionMessageAction.ConfirmQues -> confirmQues(message)
            else -> Unit
        }
    }

    /**
     * Neither receive hook does anything in this mode.
     */
    override fun receivedMsgPreHook(originalMsg: AiAnswerMessageVo, messages: AISessionMsg) = Unit

    override fun receivedMsgLaterHook(originalMsg: AiAnswerMessageVo, messages: AISessionMsg) = Unit

    override fun isLoadShortcut(): Boolean = true

    /**
     * History messages are paired with the state's quesId, which carries the confirmed-question
     * state into the update.
     */
    override fun buildHistoryMessageAction(
        originalList: List<AiAnswerMessageVo>,
        messages: List<AISessionMsg>,
    ): MessageUpdateAction.SetHistoryWithQuestionConfirmState = MessageUpdateAction.SetHistoryWithQuestionConfirmState(
        messages = messages,
        selectedQuesId = state.quesId,
    )

    /**
     * A non-null response id then loads that message's detail. A null id ends the flow with no
     * result dispatched.
     */
    private fun ocrSearchQues(sessionId: Int, imgUrl: String, inputContent: String?) {
        requestApi(
            api = { searchQuesList(AiAnswerQuesSearchSo(sessionId, imgUrl, inputContent)) },
            success = { responseId ->
                if (responseId != null) fetchMessageDetail(responseId)
            },
        )
    }

    private fun confirmQues(message: AISessionMsg) {
        // The content must be an AIQuesList, or the cast throws.
        val target = message.content as AIQuesList
        // This sends the selected question's id, and on response marks the message with this msgId
        // as confirmed.
        requestApi(
            api = { choiceAskQues(message.sessionId, target.fetchSelected().id) },
            success = {
                dispatchResult(
                    SessionBusinessResult.MessageChanged(
                        MessageUpdateAction.ConfirmQuestion(message.msgId),
                    )
                )
            },
        )
    }

    private fun changeDeepThinking(flag: Boolean) {
        // Non-Plus users are routed to the Plus entrance page, and no request is made.
        if (!UserController.isPlusMember()) {
            dispatchResult(
                SessionBusinessResult.Navigate(
                    SessionNavigateCommand.OpenNewPage(
                        false,
                        EntranceType.ENTRANCE_TYPE_PLUS,
                        null,
                    ),
                )
            )
            return
        }
        // Both the request and the published panel state use the negation of flag. For example,
        // flag true sends false and shows deep thinking off. The panel changes only after the
        // response arrives.
        requestApi(
            api = { initEnableThinking(sessionId, !flag) },
            success = {
                dispatchResult(
                    SessionBusinessResult.BusinessPanelChanged(
                        SessionBusinessPanelState.AiQaDeepThinking(!flag),
                    )
                )
            },
        )
    }
}

/*
 * View contract for the AI session screen. The small callback objects in this package each call
 * one of these methods to push messages, filter state, input state, dialogs and feedback results
 * into the view.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.mdoel.FilterCardConfig
import com.elrelio.service_lib.api.bean.AIReasonType
import com.elrelio.service_lib.api.bean.ShortcutType

interface MainSessionView : MVPView {

    fun provideMessagesList(list: List<AISessionMsg>)

    fun provideReasonList(list: List<AIReasonType>)

    fun onEditFilterConfig(config: FilterCardConfig)

    fun closeFilterView()

    /**
     * Every parameter except enableInput may be null. The expired-history callback passes null for
     * inputType and hasDefaultText, and sets inputHint to its expiry text.
     */
    fun onHandleInputViewState(
        enableInput: Boolean,
        inputHint: String?,
        inputType: Int?,
        hasDefaultText: String?
    )

    fun addMessage(msg: AISessionMsg)

    fun sendSuccess()

    fun updateFilterFormSucceed(type: Int, text: String)

    fun showShortcutFor(msg: AISessionMsg, list: List<ShortcutType>, fromHistory: Boolean)

    fun onConfirmQues(msgId: Int)

    fun inputScoreOutOfRange()

    fun immediatelyShowFilterView()

    /**
     * Receives only the msgId of the message whose target school was set, not the message itself.
     */
    fun setTargetSchoolSucceed(msgId: Int)

    fun showSetTargetSchoolConfirmDialog(msg: AISessionMsg)

    fun submitFeedbackResult(msgId: Int, likeStatus: Int)

    fun showGeneratePlanConfirmDialog(status: Int)

    fun showAISessionView()

}

/*
 * Defines the closed set of results that session business logic hands to the UI, each subclass
 * naming one event or state change to render. Because the class is sealed, a `when` over these
 * results can be checked for exhaustiveness, so adding a subclass forces every consumer to handle
 * it. The payload-free cases are singleton objects, and the rest are data classes carrying
 * messages, states or counts. The confirm and leave cases carry lambdas for the UI to invoke once
 * the user responds, and PlayVideo carries the clicked View itself.
 */
package com.elrelio.logic.module.ai.session.result

import android.view.View
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.session.config.SessionMode
import com.elrelio.logic.module.ai.session.controller.SessionBusinessPanelState
import com.elrelio.logic.module.ai.session.controller.SessionInputUiState
import com.elrelio.service_lib.api.bean.AIReasonType

/**
 * UI 消费的会话业务结果。
 */
sealed class SessionBusinessResult {

    /** 弹出消息反馈弹窗 */
    data class ShowFeedbackDialog(val message: AISessionMsg) : SessionBusinessResult()

    /** 消息的视频标签变化 */
    data class VideoTagChanged(val message: AISessionMsg) : SessionBusinessResult()

    /** 需要跳转页面 */
    data class Navigate(val command: SessionNavigateCommand) : SessionBusinessResult()

    /** 文本提示 */
    data class Toast(val text: String) : SessionBusinessResult()

    /**
     * Pairs a SessionMode with an integer state, whereas RenderSessionState carries only the
     * integer. The state Int is passed through as is, with no range enforced here.
     */
    data class RenderPage(val mode: SessionMode, val state: Int) : SessionBusinessResult()

    /** 输入框 UI 状态变化 */
    data class InputChanged(val state: SessionInputUiState) : SessionBusinessResult()

    /** 发送成功 */
    object SendSuccess : SessionBusinessResult()

    /** 消息已展开 */
    object MessageExpanded : SessionBusinessResult()

    /** 列表需要滚到底部 */
    object ScrollToBottom : SessionBusinessResult()

    /** 反馈原因列表 */
    data class FeedbackReasons(val list: List<AIReasonType>) : SessionBusinessResult()

    /** AI+ 次数变化 */
    data class PlusCountChanged(val count: Int, val showFreeFlag: Boolean) : SessionBusinessResult()

    /** 播放视频 */
    data class PlayVideo(val message: AISessionMsg, val clickedView: View) : SessionBusinessResult()

    /** 结束页面 */
    object FinishPage : SessionBusinessResult()

    /** 消息变更 action */
    data class MessageChanged(val action: MessageUpdateAction) : SessionBusinessResult()

    /** 业务面板状态变化 */
    data class BusinessPanelChanged(val state: SessionBusinessPanelState) : SessionBusinessResult()

    /** 会话页面状态变更。 */
    data class RenderSessionState(val state: Int) : SessionBusinessResult()

    /** 输入分数超出范围。 */
    object InputScoreOutOfRange : SessionBusinessResult()

    /** 设置目标学校确认。 */
    data class ShowSetTargetSchoolConfirm(val message: AISessionMsg, val transform: () -> Unit) : SessionBusinessResult()

    /** 生成计划确认。 */
    data class ShowGeneratePlanConfirm(val status: Int, val transform: () -> Unit) : SessionBusinessResult()

    /** 需要购买 AI+。 */
    object NeedBuyAIPlus : SessionBusinessResult()

    /** 离页确认。 */
    data class ShowBeforeLeavingDialog(
        val crmKey: String,
        val onDownOption: () -> Unit
    ) : SessionBusinessResult()
}

/*
 * Defines every event the question-bank view model can receive, each as a variant of one sealed
 * type that carries the ids, text or flags needed for that step. Some variants carry a
 * QBIntentEventFault annotation with a type number. Before an event's action runs,
 * checkContinueDown reads that annotation from the event's own class and decides among three
 * outcomes: run the action, drop the event, or drop it and exit the page. Events without the
 * annotation always run their action.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import android.content.Intent
import com.elrelio.logic.module.question_v2.annotation.QBIntentEventFault
import com.elrelio.logic.module.question_v2.annotation.TYPE_EVENT_FAULT_EXIT
import com.elrelio.logic.module.question_v2.annotation.TYPE_EVENT_FAULT_TOAST
import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.model.QuesOptionEntity
import com.elrelio.service_lib.api.bean.LoginLaterExtData
import com.elrelio.service_lib.api.bean.QuesStepResolve

/**
 * Being sealed, the variant set is closed, so a when over QBIntentEvent can cover every case
 * without an else branch.
 */
sealed interface QBIntentEvent {

    /**
     * Carries the raw Intent so the receiver can read the page's launch extras from it.
     */
    data class ParseIntent(val intent: Intent) : QBIntentEvent

    /**
     * Hands the presenter over with the load request, so the receiver works with the instance the
     * caller supplies.
     */
    data class OnLoadQuesBank(val presenter: QuestionBankPresenter) : QBIntentEvent

    /**
     * 暂停作答
     */
    @QBIntentEventFault(TYPE_EVENT_FAULT_TOAST)
    object OnMakeQuesPause : QBIntentEvent

    /**
     * 交卷操作
     */
    @QBIntentEventFault(TYPE_EVENT_FAULT_TOAST)
    object OnSubmitAction : QBIntentEvent

    /**
     * 打开草稿纸
     */
    @QBIntentEventFault(TYPE_EVENT_FAULT_TOAST)
    data class OnDraftPaper(val index: Int) : QBIntentEvent

    /**
     * 收藏操作
     */
    @QBIntentEventFault(TYPE_EVENT_FAULT_TOAST)
    data class OnCollectQues(val index: Int) : QBIntentEvent

    /**
     * 显示分享弹窗
     */
    @QBIntentEventFault(TYPE_EVENT_FAULT_TOAST)
    data class OnShowShareDialog(val index: Int) : QBIntentEvent

    /**
     * 反馈操作
     */
    @QBIntentEventFault(TYPE_EVENT_FAULT_TOAST)
    data class OnFeedBack(val index: Int) : QBIntentEvent

    /**
     * 退出警告
     */
    @QBIntentEventFault(TYPE_EVENT_FAULT_EXIT)
    object OnExitAlert : QBIntentEvent

    /**
     * 页码变化
     */
    data class OnPageChanged(val index: Int) : QBIntentEvent

    /**
     * 加载解析
     */
    data class OnLoadQuesDetails(val questionId: Int, val paperId: Int) : QBIntentEvent

    /**
     * 修改题目存疑标记
     */
    data class OnChangeDoubt(val questionId: Int, val childId: Int, val isChecked: Boolean) : QBIntentEvent

    /**
     * 处理 非主观题选项选中
     */
    data class OnOptionChecked(val quesId: Int, val childId: Int, val entity: QuesOptionEntity) : QBIntentEvent

    /**
     * 加载子题
     */
    data class OnLoadChildQues(val paperId: Int, val questionId: Int) : QBIntentEvent

    /**
     * 是否确定退出作答，True 保存作答记录后退出
     */
    data class OnConformExitBefore(val shouldSave: Boolean) : QBIntentEvent

    /**
     * 交卷
     */
    data class OnSubmit(val subjectivePgFlag: Int, val isCountAmple: Boolean, val isNeedConform: Boolean) :
        QBIntentEvent

    /**
     * 切换题目
     */
    data class OnSwitchQues(val quesId: Int, val childId: Int) : QBIntentEvent

    /**
     * 展开解析
     */
    data class OnUnfoldResolve(val quesId: Int, val childId: Int) : QBIntentEvent

    /**
     * 拆分题目路由
     */
    data class OnSplitQuesRouter(val quesId: Int, val childId: Int) : QBIntentEvent

    /**
     * 主观题答案变更
     */
    data class OnSubjectivityAnswer(val quesId: Int, val answer: String) : QBIntentEvent

    /**
     * 解析批注变更
     */
    data class OnSaveMaker(val quesId: Int, val maker: String) : QBIntentEvent

    /**
     * 题目翻译
     */
    data class OnTranslate(val quesId: Int, val work: String) : QBIntentEvent

    /**
     * 跳转推荐题目
     */
    data class OnJumpRecommendQues(val stepResolve: QuesStepResolve) : QBIntentEvent

    /**
     * 购买视频课
     */
    data class OnPurchasedVideoCourse(val skuId: Int) : QBIntentEvent

    /**
     * 刷新评论
     */
    data class OnRefreshCommentQues(val quesId: Int, val childId: Int) : QBIntentEvent

    /**
     * 保存主观题照片
     */
    data class OnSaveQuesPhoto(val subjectId: Long, val quesId: Int, val needOCR: Boolean) : QBIntentEvent

    /**
     * 刷新AI批改
     */
    data class OnRefreshAICorrection(val autoSubmitExtData: LoginLaterExtData?) : QBIntentEvent

    /**
     * 加载ai批改结果
     */
    data class OnLoadAICorrectionResult(val historyId: Int, val quesId: Int) : QBIntentEvent

    /**
     * 主观题逐题OCR识别状态监听
     */
    data class OnSubjectiveOCRStateChange(val state: Int) : QBIntentEvent

    /**
     * AI开关切换
     */
    data class OnToggleAICorrection(val isStop: Boolean, val historyId: Int, val quesId: Int) : QBIntentEvent

    /**
     * 保存错题原因
     */
    data class OnSaveQuesErrorReason(val quesId: Int, val errorReasonIds: MutableList<Int>) : QBIntentEvent

    /**
     * 校验是否继续执行
     */
    fun checkContinueDown(block: () -> Boolean, down: () -> Unit, onExitPage: () -> Unit) {
        // Looks up annotations on the runtime class of this event, so each variant is judged by
        // its own annotation; unannotated variants yield null here.
        val annotation = this::class.annotations.filterIsInstance<QBIntentEventFault>().firstOrNull()
        // 被拦截且带有注解时不继续执行，type 为 1 时退出页面
        if (!block() && annotation != null) {
            // Only type 1 has a branch; type 2, used by pause, submit, draft, collect, share and
            // feedback, matches nothing and just falls to the return, so the event is silently
            // dropped.
            when (annotation.type) {
                TYPE_EVENT_FAULT_EXIT -> onExitPage()
            }
            // Returning here skips down(), so a blocked, annotated event never reaches its action.
            return
        }
        // Reached when block() returned true or the event has no annotation; block() always runs
        // first, even for unannotated events, since it is evaluated before the null check.
        down()
    }
}

/*
 * Defines the contract that a question screen uses to build view state and to handle answer, doubt
 * and resolution actions. Methods that return QuestionState or QuesChildState compute state for a
 * whole question, a child question or a resolution view. The onQues* and update* methods pass user
 * input and state changes in. The companion object gives other files a place to attach factory
 * extensions.
 */
package com.elrelio.logic.module.question_v2.utils

import com.elrelio.logic.module.question_v2.model.MakeQuesMode
import com.elrelio.logic.module.question_v2.model.NO_CHILD_QUES_ID
import com.elrelio.logic.module.question_v2.model.QuesOptionEntity
import com.elrelio.logic.module.question_v2.model.QuesShareEntity
import com.elrelio.logic.module.question_v2.viewmodel.QuesComment
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import com.elrelio.service_lib.api.bean.QuestionCommentBean

import kotlin.Pair
import kotlin.Unit

/**
 * 题目处理的抽象接口，由 [DefaultQuestionProcessor] 提供默认实现。
 */

interface QuestionProcessor {
    // 定义问题的处理方法
    fun handleQuestionComment(bean: QuestionCommentBean): QuesComment?
    fun handleQueChildState( // 定义问题子状态处理
        assignChildQuesId: Int = NO_CHILD_QUES_ID,
        makeQuesMode: MakeQuesMode,
        isFromResolve: Boolean,
    ): QuestionState.QuesChildState

    fun handleChildQuestion(quesChildId: Int, isFromResolve: Boolean): QuestionState // 定义问题子问题处理
    /**
     * checkedLater is handed to the implementation as a callback, and the implementation decides
     * whether and when it runs.
     */
    fun onQuesChangeOption(
        quesId: Int,
        quesChildId: Int,
        entity: QuesOptionEntity,
        checkedLater: () -> Unit,
    ) // 定义选项改变事件处理

    fun onQuesChangeDoubt(quesId: Int, quesChildId: Int, isChecked: Boolean) // 定义存疑状态改变事件处理
    fun handleQuesResolve(questionId: Int): QuestionState
    fun updateUnfoldResolveState(quesId: Int, childId: Int)
    fun isSupportDraft(): Boolean
    fun onSubjectivityUserSign(quesId: Int, answerStr: String)
    fun fetchSplitQuesRouter(quesId: Int, childId: Int): String
    fun fetchShareInfo(): QuesShareEntity
    fun handleQuesState(): QuestionState

    /**
     * The cached state goes in and a QuestionState comes back, so callers must keep the returned
     * value.
     */
    fun updateCacheStateByUserSign(
        cacheState: QuestionState,
        quesId: Int,
        childId: Int
    ): QuestionState

    /**
     * Returns a flag paired with an optional message for the subjective-answer submit check.
     */
    fun checkSubjectivitySubmitCondition(): Pair<Boolean, String?>
    fun updateVideoState(skuId: Int)


    /**
     * This companion is empty so that the extension QuestionProcessor.default_ can be called as a
     * static-style factory.
     */
    companion object
}

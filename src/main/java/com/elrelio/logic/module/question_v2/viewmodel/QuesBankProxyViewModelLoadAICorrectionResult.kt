/*
 * Loads the AI grading state for one subjective question, reusing a cached AICorrectionInfoState
 * when one is passed in. Otherwise it asks the presenter whether the answer can be graded, then
 * fetches any existing grading, stores both as a pair in aiCorrectionInfoList by question id,
 * posts a new state, and starts polling only when no grading came back.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.utils.SyncResult
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean

/**
 * 加载AI批改结果
 */
internal suspend fun QuesBankProxyViewModel.loadAICorrectionResultFlow(
    questionState: QuestionState?,
    quesId: Int,
    historyId: Int,
) {
    if (questionState != null && questionState is QuestionState.AICorrectionInfoState) {
        // 有缓存，直接使用缓存的AI批改结果
        viewModel.postQuestionValue(quesId, questionState)
        return
    }
    // 1.请求判断是否能批改接口subjectiveSubmitAnswer
    val submitResult = presenter.subjectiveSubmitAnswer(historyId, quesId)
    // A failed result or an unexpected payload type gives null here, and the load stops without
    // posting any state.
    val submitInfo = (submitResult as? SyncResult.Data<*>)?.data as? SubjectiveSubmitAnswerBean
    if (submitInfo == null) return
    // 2.请求判断是否有批改信息接口subjectiveBaseCorrection
    val correctionResult = presenter.subjectiveBaseCorrection(historyId, quesId)
    val correctionInfo = (correctionResult as? SyncResult.Data<*>)?.data as? SubjectiveBaseCorrectionBean
    aiCorrectionInfoList[quesId] = submitInfo to correctionInfo
    val submitStatus = correctionInfo?.pigaiStatus ?: 1
    val example = params.isCorrectionExample
    val isReWrite = false
    val aiCorrectionState = QuestionState.AICorrectionInfoState(
        quesId,
        submitStatus,
        example,
        isReWrite,
        submitInfo,
        correctionInfo
    )

    viewModel.postQuestionValue(quesId, aiCorrectionState)

    // 3.如果批改信息没有结果，开始轮询接口
    if (correctionInfo == null) {
        // Polling starts only after the first state is posted, so observers already have the
        // initial status.
        loopSelectCorrectionResult(historyId, quesId, submitInfo)
    }
}

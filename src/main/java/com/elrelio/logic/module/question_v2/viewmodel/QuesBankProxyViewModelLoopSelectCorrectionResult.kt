/*
 * Polls the presenter for a subjective question's correction result until one arrives. It then
 * caches the result, updates the local model's status and posts an AICorrectionInfoState for the
 * question. Any exception other than cancellation thrown while polling or posting skips to the
 * fallback at the end, which posts a state with status 4 and no result; cancellation is rethrown.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.model.AI_CORRECTION_STATE_FAILURE
import com.elrelio.logic.module.question_v2.model.AI_CORRECTION_STATE_ING
import com.elrelio.logic.module.question_v2.model.WritingAICorrectionModel
import com.elrelio.logic.module.question_v2.utils.SyncResult
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun QuesBankProxyViewModel.loopSelectCorrectionResultFlow(
    coroutineScope: CoroutineScope,
    quesId: Int,
    aiCorrectionRequestInfo: SubjectiveSubmitAnswerBean,
    historyId: Int
) {
    try {
        // If the scope is already cancelled, this returns without posting any state, so the
        // fallback below is skipped too.
        if (!coroutineScope.isActive) return

        // Polls every 3 seconds until the correction result is available
        var correctResult: SubjectiveBaseCorrectionBean? =
            (presenter.subjectiveBaseCorrection(historyId, quesId) as? SyncResult.Data<*>)?.data as? SubjectiveBaseCorrectionBean
        // A null result covers both a SyncResult that is not Data and data of another type; either
        // one keeps the loop polling.
        while (correctResult == null) {
            delay(3000)
            if (coroutineScope.isActive) {
                correctResult =
                    (presenter.subjectiveBaseCorrection(historyId, quesId) as? SyncResult.Data<*>)?.data as? SubjectiveBaseCorrectionBean
            } else {
                return
            }
        }
        // Stores the request together with its result under quesId, replacing any earlier pair for
        // that question.
        aiCorrectionInfoList[quesId] = Pair(aiCorrectionRequestInfo, correctResult)
        // 修改本地的批改状态
        (findModel(quesId) as? WritingAICorrectionModel)?.apply {
            aICorrectionStatus = if (correctResult.pigaiStatus == 3) AI_CORRECTION_STATE_FAILURE else correctResult.pigaiStatus
            isLoading = aICorrectionStatus == AI_CORRECTION_STATE_ING
            isFailure = aICorrectionStatus == AI_CORRECTION_STATE_FAILURE
        }
        viewModel.postQuestionValue(
            quesId,
            QuestionState.AICorrectionInfoState(
                questionId = quesId,
                pgState = correctResult.pigaiStatus,
                isCorrectionExample = params.isCorrectionExample,
                isLoopResult = true,
                subjectiveAnswer = aiCorrectionRequestInfo,
                subjectiveBaseCorrection = correctResult
            )
        )
        // Returning here means the fallback state below is posted only when an exception was
        // caught.
        return
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
    }
    viewModel.postQuestionValue(
        quesId,
        QuestionState.AICorrectionInfoState(
            questionId = quesId,
            pgState = 4, // 异常状态
            isCorrectionExample = params.isCorrectionExample,
            isLoopResult = true,
            subjectiveAnswer = aiCorrectionRequestInfo,
            subjectiveBaseCorrection = null
        )
    )
}

/*
 * Handles a share request for the question at a given index, acting according to the question's
 * model type. For AI-graded writing, it shows a toast while grading is still pending or has
 * failed, or else hands the cached grading data to the model's share callback. For single-choice
 * questions, it asks that question's processor for share data and opens the share dialog. Other
 * model types and unknown indexes do nothing.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.model.QuesShareEntity
import com.elrelio.logic.module.question_v2.model.SingleChoiceQuesModel
import com.elrelio.logic.module.question_v2.model.WritingAICorrectionModel
import com.elrelio.logic.module.question_v2.utils.QuestionProcessor

internal class QuesShareInfoFetcher(
    private val owner: QuesBankProxyViewModel,
    private val index: Int,
    private val shareFlag: Int,
) {

    suspend fun run() {
        val model = owner.findModelByIndex(index) ?: return
        when (model) {
            is WritingAICorrectionModel -> {
                // Without a cached grading entry for this question, the request is dropped
                // silently.
                if (owner.aiCorrectionInfoList.containsKey(model.questionId)) {
                    // The loading and failure toasts apply only when shareFlag is 99, and any
                    // other flag goes straight to sharing.
                    if (shareFlag == QuesFuncState.FUNC_STATE_FLAG_DISABLED && model.isLoading) {
                        owner.viewModel.sendEffect(UIEffect.OnToast(R.string.report_generation_in_progress))
                    } else if (shareFlag == QuesFuncState.FUNC_STATE_FLAG_DISABLED && model.isFailure) {
                        owner.viewModel.sendEffect(UIEffect.OnToast(R.string.the_grading_of_the_questions_failed))
                    } else {
                        // Sharing happens only when both parts of the cached entry are non-null
                        // and the model has a share callback set.
                        owner.aiCorrectionInfoList[model.questionId]?.first?.let { first ->
                            owner.aiCorrectionInfoList[model.questionId]?.second?.let { second ->
                                model.onAICorrectionShare?.invoke(first, second)
                            }
                        }
                    }
                }
            }
            is SingleChoiceQuesModel -> {
                val processor: QuestionProcessor? = owner.quesProcessors[model.questionId]
                val shareData: QuesShareEntity? = processor?.fetchShareInfo()
                if (shareData != null) {
                    // Attaches the model's long image when it has an image supplier, and otherwise
                    // sets it to null.
                    shareData.longImage = model.fetchShareImage?.invoke()
                    owner.viewModel.sendEffect(UIEffect.OnShowShareDialog(shareData))
                }
            }
        }
    }
}

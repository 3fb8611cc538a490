/*
 * Decides what a submit request does: it redirects when AI grading is unavailable, blocks
 * unfinished degree exams, asks for login, warns about unanswered questions or asks for
 * confirmation, and otherwise submits the paper directly.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.sys.SessionController

internal suspend fun QuesBankProxyViewModel.doSubmitLambda(
    submitType: Int,
    isAiSufficient: Boolean,
    showConformDialog: Boolean
){
    // For submit type 1, a zero aiSurplusCount or insufficient AI sends a guest to the login
    // prompt and a logged-in user to jumpAbnormalRoute, flagged to refresh the AI count
    // afterwards.
    if (submitType == 1){
        if (aiSurplusCount == 0 || !isAiSufficient){
            if (!SessionController.isLogin()){
                viewModel.sendEffect(UIEffect.OnLoginAlert(submitType))
                return
            }
            viewModel.needRefreshAICount = true
            viewModel.sendEffect(UIEffect.OnJumpPage(jumpAbnormalRoute, quesStoreType, false))
            return
        }
    }
    val processor = quesBankProcessor
    if (quesStoreType == QuesStoreType.STORE_TYPE_STUDY_DEGREE_EXAM){
        if (!processor.isFinishedAllAnswer()){
            viewModel.sendEffect(UIEffect.OnToast(R.string.you_can_hand_in_the_paper_only_after_doing_15_questions))
            return
        }
    }
    // Without the confirm dialog the paper is submitted at once, skipping the login check below.
    if (!showConformDialog){
        submitPaper(submitType)
    }else{
        if (!SessionController.isLogin()){
            viewModel.sendEffect(UIEffect.OnLoginAlert(submitType))
            return
        }
        // Any unanswered question triggers the warning; when all are answered, only paper-id
        // papers ask for confirmation.
        val uncompleteCount = processor.checkPaperForSubmit()
        if (uncompleteCount > 0){
            //题目未做完
            viewModel.sendEffect(UIEffect.OnUnCompleteAlert(R.string.ques_mock_alert_uncomplete_msg, uncompleteCount, isPaperId(), submitType, isAiSufficient))
        }else{
            //题目完成
            if (isPaperId()){
                viewModel.sendEffect(
                    UIEffect.OnCompleteAlert(
                        R.string.ques_mock_alert_title,
                        R.string.ques_mock_alert_complete_msg,
                        submitType,
                        isAiSufficient
                    )
                )
            }else{
                submitPaper(submitType)
            }
        }
    }
}

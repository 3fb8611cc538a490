/*
 * Decides which exit alert to show when the user leaves a question session, and whether it should
 * offer to save progress, then sends that choice as a UI effect. Sessions where isFromResolve()
 * holds just finish instead.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.model.QuesStoreType

/**
 * 检查是否还有未完成的题
 */
internal suspend fun QuesBankProxyViewModel.checkUnfinishedQuesFlow() {
    // Resolve mode returns early with OnFinish, so no exit alert is ever sent for it.
    if (isFromResolve) {
        viewModel.sendEffect(UIEffect.OnFinish)
        return
    }
    var showStartPracticeAlert = false
    var title = R.string.ques_exit_alert
    var tips = R.string.com_empty

    // Paper sessions other than the AI store type, along with random practice and knowledge
    // sessions, show the save tip whenever the processor says the record should be saved. The AI
    // type is left out here so that it falls to its own branch below, which also requires
    // knowSpecialId.
    if ((isPaperId() && quesStoreType != QuesStoreType.STORE_TYPE_AI_ST_QUES) ||
        quesStoreType == QuesStoreType.STORE_TYPE_RANDOM_PRACTICE ||
        quesStoreType == QuesStoreType.STORE_TYPE_KNOW
    ) {
        showStartPracticeAlert = quesBankProcessor.shouldSaveRecord()
        tips = if (showStartPracticeAlert) {
            R.string.ques_quit_save_alert
        } else {
            R.string.com_empty
        }
    } else if (quesStoreType == QuesStoreType.STORE_TYPE_COURSE_PRACTICE) {
        // Course practice offers saving only when the session is also a paper session.
        showStartPracticeAlert = quesBankProcessor.shouldSaveRecord() && isPaperId()
        tips = if (showStartPracticeAlert) {
            R.string.ques_quit_save_alert
        } else {
            R.string.com_empty
        }
    } else if (quesStoreType == QuesStoreType.STORE_TYPE_AI_ST_QUES) {
        showStartPracticeAlert = quesBankProcessor.shouldSaveRecord() && params.knowSpecialId.isNotEmpty()
        tips = if (showStartPracticeAlert) {
            R.string.ques_quit_save_alert
        } else {
            R.string.com_empty
        }
    } else if (quesStoreType == QuesStoreType.STORE_TYPE_PREDICT_SCORE) {
        // Predict-score sessions change only the title, so showStartPracticeAlert stays false and
        // tips stays empty.
        title = R.string.ques_exit_predict_alert
    }
    viewModel.sendEffect(UIEffect.OnShowExitAlert(showStartPracticeAlert, title, tips))
}

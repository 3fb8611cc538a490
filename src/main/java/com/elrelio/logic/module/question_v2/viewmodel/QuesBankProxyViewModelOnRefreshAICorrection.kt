/*
 * Refreshes the remaining AI-correction count. For a single-subjective paper whose extra data
 * comes from the submit action, it either submits through onSubmitAction or, when corrections
 * remain and autoLaterAction is true, auto-saves with doSubmit. Other papers only get the updated
 * count as a UI effect.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.service_lib.api.bean.LoginLaterExtData

internal suspend fun QuesBankProxyViewModel.onRefreshAICorrectionFlow(autoSubmitExtData: LoginLaterExtData?) {
    fetchAICorrectionCount()
    val singleSubjective = isSingleSubjective
    if (singleSubjective
        && autoSubmitExtData != null
        && autoSubmitExtData.from == "题库交卷"
    ) {
        // 交卷操作
        if (aiSurplusCount == 0) {
            // 交卷
            onSubmitAction()
        } else {
            if (autoSubmitExtData.autoLaterAction == true) {
                doSubmit(1, true, false)
            } else {
                // 交卷
                onSubmitAction()
            }
        }
    }
    if (!singleSubjective) {
        viewModel.sendEffect(UIEffect.OnChangeAICorrection(aiSurplusCount))
    }
}

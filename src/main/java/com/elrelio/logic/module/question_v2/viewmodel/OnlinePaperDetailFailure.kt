/*
 * Handles a failed online paper detail load: it logs the error, marks loading as failed, toasts
 * the error and closes the screen.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.utils.SyncResult
import com.elrelio.logic.sys.utils.printInfoLog

internal suspend fun QuesBankProxyViewModel.onlinePaperDetailFailure(result: SyncResult.Error) {
    printInfoLog("QuestionBankViewModel onlinePaperDetail 0 ${result.data.message} ${result.data.code}")
    loadDataSuccess = false
    result.data.toast()
    viewModel.sendEffect(UIEffect.OnFinish)
}

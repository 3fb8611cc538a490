/*
 * Saves the error reasons for a question and tells the UI once they are saved.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.utils.SyncResult

internal suspend fun QuesBankProxyViewModel.saveQuesErrorReasonFlow(
    quesId: Int,
    errorReasonIds: List<Int>,
) {
    // Counts as saved only for a Data result holding true; anything else emits nothing.
    val saved = (presenter.saveQuesErrorReason(
        params.historyId,
        quesId,
        errorReasonIds,
    ) as? SyncResult.Data<*>)?.data == true
    if (saved) {
        viewModel.sendEffect(UIEffect.OnSaveQuesErrorReason(quesId))
    }
}

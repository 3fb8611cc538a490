/*
 * Chooses between the collect-resolve and collect-exam presenter requests by the model's
 * isFromResolve flag and returns whichever SyncResult comes back.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.utils.SyncResult

class FetchOnlinePaperCollect(
    private val model: QuesBankProxyViewModel
) {
    suspend operator fun invoke(presenter: QuestionBankPresenter): SyncResult {
        // Both branches pass identical params; only the presenter method differs.
        val result = if (model.isFromResolve) {
            presenter.mineCollectResolve(params = model.params)
        } else {
            presenter.mineCollectExam(params = model.params)
        }
        return result
    }
}

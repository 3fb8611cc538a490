/*
 * Invoking this passes the proxy model's current params to the presenter's historyPaper method and
 * returns the SyncResult it produces, untouched.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.utils.SyncResult

class FetchOnlinePaperHistory(
    private val model: QuesBankProxyViewModel
) {
    suspend operator fun invoke(presenter: QuestionBankPresenter): SyncResult {
        return presenter.historyPaper(params = model.params)
    }
}

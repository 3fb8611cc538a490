/*
 * Each invoke reads the model's params at that moment, sends them to the presenter's paperDetail
 * method, and returns that SyncResult as is.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.utils.SyncResult

class FetchOnlinePaperDetail(
    private val model: QuesBankProxyViewModel
) {
    suspend operator fun invoke(presenter: QuestionBankPresenter): SyncResult {
        return presenter.paperDetail(params = model.params)
    }
}

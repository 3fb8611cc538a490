/*
 * Wraps the view model as a suspending function of a presenter, so a caller supplies the presenter
 * and receives its SyncResult.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.utils.SyncResult

// Loads the paper detail for the view model's current params.
internal class FetchOnlinePaper14(private val model: QuesBankProxyViewModel) : suspend (QuestionBankPresenter) -> SyncResult {

    override suspend fun invoke(presenter: QuestionBankPresenter): SyncResult {
        val params = model.params
        // The result is handed back as the presenter produced it.
        return presenter.paperDetail(params)
    }

}

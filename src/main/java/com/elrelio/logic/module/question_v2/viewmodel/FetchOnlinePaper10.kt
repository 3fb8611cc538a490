/*
 * Wraps the view model as a suspending function of a presenter, so a caller supplies the presenter
 * and gets back its SyncResult.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.utils.SyncResult

// Loads the paper detail for the view model's current params.
internal class FetchOnlinePaper10(private val model: QuesBankProxyViewModel) : suspend (QuestionBankPresenter) -> SyncResult {

    override suspend fun invoke(presenter: QuestionBankPresenter): SyncResult {
        // Read when invoke runs, not at construction.
        val params = model.params
        return presenter.paperDetail(params)
    }

}

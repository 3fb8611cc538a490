/*
 * Turns the view model into a suspending function that takes a presenter and returns that
 * presenter's SyncResult.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.utils.SyncResult

// Loads a history paper for the view model's current params.
internal class FetchOnlinePaper16(private val model: QuesBankProxyViewModel) : suspend (QuestionBankPresenter) -> SyncResult {

    override suspend fun invoke(presenter: QuestionBankPresenter): SyncResult {
        // Read when invoke runs, so it reflects the latest params.
        val params = model.params
        return presenter.historyPaper(params)
    }

}

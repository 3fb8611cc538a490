/*
 * Turns the view model into a suspending function that takes a presenter and returns that
 * presenter's SyncResult.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.utils.SyncResult

// Loads a random practice set for the view model's current params.
internal class FetchOnlinePaperGk328Random(private val model: QuesBankProxyViewModel) : suspend (QuestionBankPresenter) -> SyncResult {

    override suspend fun invoke(presenter: QuestionBankPresenter): SyncResult {
        // Read on every call, so a params change applies to the next invoke.
        val params = model.params
        return presenter.randomGk328Practice(params)
    }

}

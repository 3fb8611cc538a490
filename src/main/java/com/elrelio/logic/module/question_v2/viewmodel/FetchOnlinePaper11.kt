/*
 * Wraps the view model as a suspending function of a presenter; each call reads two view model
 * values and forwards both to the presenter.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.utils.SyncResult

// Assembles a paper from the view model's store type and params.
internal class FetchOnlinePaper11(private val model: QuesBankProxyViewModel) : suspend (QuestionBankPresenter) -> SyncResult {

    override suspend fun invoke(presenter: QuestionBankPresenter): SyncResult {
        // Both values are read fresh on every call.
        val quesStoreType = model.quesStoreType
        val params = model.params
        return presenter.assemblyPaper(quesStoreType, params)
    }

}

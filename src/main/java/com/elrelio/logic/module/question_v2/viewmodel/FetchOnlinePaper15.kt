/*
 * Exposes the view model as a suspending function of a presenter; each call reads the store type
 * and params, then delegates to the presenter.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.utils.SyncResult

// Assembles a paper from the view model's store type and params.
internal class FetchOnlinePaper15(private val model: QuesBankProxyViewModel) : suspend (QuestionBankPresenter) -> SyncResult {

    override suspend fun invoke(presenter: QuestionBankPresenter): SyncResult {
        val quesStoreType = model.quesStoreType
        val params = model.params
        // Nothing is cached between calls; each invoke issues a new request.
        return presenter.assemblyPaper(quesStoreType, params)
    }

}

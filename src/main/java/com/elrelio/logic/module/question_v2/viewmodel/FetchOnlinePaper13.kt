/*
 * Turns the view model into a suspending function of a presenter; each call passes the current
 * store type and params on to it.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.utils.SyncResult

// Assembles a paper from the view model's store type and params.
internal class FetchOnlinePaper13(private val model: QuesBankProxyViewModel) : suspend (QuestionBankPresenter) -> SyncResult {

    override suspend fun invoke(presenter: QuestionBankPresenter): SyncResult {
        val quesStoreType = model.quesStoreType
        val params = model.params
        // The presenter's result is returned without inspection or wrapping.
        return presenter.assemblyPaper(quesStoreType, params)
    }

}

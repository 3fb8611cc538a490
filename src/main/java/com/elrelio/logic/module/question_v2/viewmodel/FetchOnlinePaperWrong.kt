/*
 * Chooses which wrong-question presenter request to make based on the model, passing the same
 * params either way.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.utils.SyncResult

class FetchOnlinePaperWrong(
    private val model: QuesBankProxyViewModel
) {
    suspend operator fun invoke(presenter: QuestionBankPresenter): SyncResult {
        // When isFromResolve() is true the resolve variant is called; otherwise the exam variant
        // is used.
        return if (model.isFromResolve) {
            presenter.mineWrongResolve(params = model.params)
        } else {
            // from mine exam
            presenter.mineWrongExam(params = model.params)
        }
    }
}

/*
 * Makes the same presenter.specialPractice call with the same model params as
 * FetchOnlinePaperSpecial, returning its SyncResult unchanged.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.utils.SyncResult

class FetchOnlinePaperSpecialAgain(
    private val model: QuesBankProxyViewModel
) {
    suspend operator fun invoke(presenter: QuestionBankPresenter): SyncResult {
        return presenter.specialPractice(params = model.params)
    }
}

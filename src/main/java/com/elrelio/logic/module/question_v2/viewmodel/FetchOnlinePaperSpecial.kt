/*
 * Each invoke reads the model's current params, passes them to the presenter's specialPractice
 * method and returns its SyncResult unchanged.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.utils.SyncResult

class FetchOnlinePaperSpecial(
    private val model: QuesBankProxyViewModel
) {
    suspend operator fun invoke(presenter: QuestionBankPresenter): SyncResult {
        return presenter.specialPractice(params = model.params)
    }
}

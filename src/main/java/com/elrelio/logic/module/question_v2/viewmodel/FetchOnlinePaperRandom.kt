/*
 * Suspending use case that hands the model's current params to presenter.randomPractice and
 * returns the SyncResult without inspecting or changing it.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.utils.SyncResult

/**
 * @desc 随机
 */
class FetchOnlinePaperRandom(
    private val model: QuesBankProxyViewModel
) {
    suspend operator fun invoke(presenter: QuestionBankPresenter): SyncResult {
        return presenter.randomPractice(params = model.params)
    }
}

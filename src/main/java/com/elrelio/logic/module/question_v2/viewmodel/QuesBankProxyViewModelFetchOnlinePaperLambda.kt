/*
 * Fetches the paper detail by passing the view model's params to the presenter and returns its
 * SyncResult unchanged.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.utils.SyncResult

internal suspend fun QuesBankProxyViewModel.fetchOnlinePaperLambda(presenter: QuestionBankPresenter): SyncResult{
    return presenter.paperDetail(params)
}

/*
 * Delivers the owner's question list and a starting index to a view through its page-model entry
 * point.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankMvpView

internal class ProvidePageModelAction(
    private val owner: QuesBankProxyViewModel,
    private val lastIndex: Int,
) : Function1<QuestionBankMvpView, Unit> {

    override fun invoke(view: QuestionBankMvpView) {
        // Reads questionList when invoked, not when constructed, so it passes whatever list the
        // owner holds at that time.
        view.providePageModel(owner.questionList, lastIndex)
    }
}

/*
 * Wraps a deferred call to makeQuesAnswerCheckedLater as a function with no arguments, capturing
 * the view model, processor and question ids that it forwards.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.utils.QuestionProcessor

internal class QuesBankProxyViewModelOnAnswerCheckedLambda(
    private val viewModel: QuesBankProxyViewModel,
    private val processor: QuestionProcessor,
    private val quesId: Int,
    private val quesChildId: Int,
) : () -> Unit {
    override fun invoke() {
        viewModel.makeQuesAnswerCheckedLater(processor, quesId, quesChildId)
    }
}

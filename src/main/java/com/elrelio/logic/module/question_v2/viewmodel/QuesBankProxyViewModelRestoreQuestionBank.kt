/*
 * Rebuilds the page model from current view model state, sending no request.
 */
package com.elrelio.logic.module.question_v2.viewmodel

internal suspend fun QuesBankProxyViewModel.restoreQuestionBankFlow() {
    generatePageModel()
}

/*
 * Shows the saved draft of the question at a position in a popup; positions at or beyond the list
 * size are ignored.
 */
package com.elrelio.logic.module.question_v2.viewmodel

internal suspend fun QuesBankProxyViewModel.fetchDraftPaperLambda(position: Int){
    if (position >= questionList.size){
        return
    }
    val result = quesBankProcessor.fetchQuesDraft(questionList[position].questionId)
    viewModel.sendEffect(UIEffect.OnShowDraftPopup(result))
}

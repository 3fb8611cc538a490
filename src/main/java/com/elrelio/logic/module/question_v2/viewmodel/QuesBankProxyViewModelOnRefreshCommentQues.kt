/*
 * Reloads comments for one child item of a question, doing nothing if the question has no
 * processor.
 */
package com.elrelio.logic.module.question_v2.viewmodel

internal suspend fun QuesBankProxyViewModel.onRefreshCommentQuesFlow(quesId: Int, quesChildId: Int) {
    val processor = quesProcessors[quesId] ?: return
    loadQuestionComment(processor, quesChildId)
}

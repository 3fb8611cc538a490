/*
 * Loads one child of a composite question through the processor that loadQuestion stored under the
 * parent id. Cached states other than INIT or QuesChildState are re-posted as they are.
 */
package com.elrelio.logic.module.question_v2.viewmodel

/**
 * 加载孩子题
 */
internal suspend fun QuesBankProxyViewModel.loadChildQuestionFlow(
    questionState: QuestionState?,
    quesId: Int,
    parentId: Int,
) {
    if (questionState != null && questionState !is QuestionState.INIT && questionState !is QuestionState.QuesChildState) {
        // 存在缓存，无需请求
        viewModel.postQuestionValue(quesId, questionState)
        return
    }

    // With no processor for the parent, nothing is posted, so the parent must be loaded first.
    val processor = quesProcessors[parentId] ?: return
    // 看这个小题是否完成了
    val isResolve = findChildModel(parentId, quesId)?.isResolve ?: false
    var state: QuestionState? = processor.handleChildQuestion(quesId, isResolve)
    if (state != null) {
        // Only resolve or answer states are posted; any other state from the processor is dropped.
        if (state is QuestionState.QuesResolveState || state is QuestionState.QuesAnswerState) {
            viewModel.postQuestionValue(quesId, state)
            quesChildList[parentId]?.find { quesId == it.questionId }?.let { model ->
                // 加载题目评论
                if (model.isResolve) {
                    loadQuestionComment(processor, quesId)
                }
            }
        }
    }
}

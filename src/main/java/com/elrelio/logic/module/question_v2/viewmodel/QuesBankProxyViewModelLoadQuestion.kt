/*
 * Fetches a question's detail, wraps it with the in-memory model in a QuestionProcessor, and posts
 * the resulting state. Composite questions save their child list in quesChildList and pass it to
 * the callback. Single questions post only resolve or answer states. The processor is stored last,
 * for loadChildQuestion to find by parent id.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.model.NO_CHILD_QUES_ID
import com.elrelio.logic.module.question_v2.utils.QuestionProcessor
import com.elrelio.logic.module.question_v2.utils.SyncResult
import com.elrelio.logic.module.question_v2.utils.default
import com.elrelio.service_lib.api.bean.QuesDetail

/**
 * 加载问题
 */
internal suspend fun QuesBankProxyViewModel.loadQuestionFlow(
    quesId: Int,
    paperId: Int,
) {
    // 从解析进入不需要查询乱序
    val messOption = if (isFromResolve) false else params.messOption
    // 获取题目
    val quesDetailsResult = presenter.fetchQuesDetail(quesId, paperId, messOption)
    val quesDetailList = (quesDetailsResult as? SyncResult.Data<*>)?.data as? List<QuesDetail>
    // A null or empty list ends the load with nothing posted and no processor stored.
    if (quesDetailList.isNullOrEmpty()) return
    val quesDetail = quesDetailList.first()
    //获取内存中的题目model
    val quesModel = findModel(quesId) ?: return
    val quesStoreType = quesStoreType
    val questionProcessor = QuestionProcessor.default(
        quesDetail,
        quesModel,
        quesStoreType,
        quesBankProcessor.fetchPaperName()
    )
    var state: QuestionState
    val hasChild = quesModel.hasChild()
    if (hasChild) {
        // 加载组合题
        state = questionProcessor.handleQueChildState(assignChildQuesId, makeQuesMode,isFromResolve )
        quesChildList[quesId] = state.list //保存子题内部列表
        callBack.onChildPageSuccess(state.list)
        viewModel.postQuestionValue(quesId, state)
        // Reset after one use, so the assigned child id applies only to this load.
        assignChildQuesId = NO_CHILD_QUES_ID
    }

    // hasChild is computed once, so exactly one of the two branches runs.
    if (!hasChild) {
        //加载单题
        state = questionProcessor.handleQuesState()
        // 题目已解析或者题目已做，查看题目详情
        if (state is QuestionState.QuesResolveState || state is QuestionState.QuesAnswerState) {
            viewModel.postQuestionValue(quesId, state)
            // 加载题目评论
            if (quesModel.isResolve) loadQuestionComment(questionProcessor, quesId)
        }
    }
    quesProcessors[quesId] = questionProcessor
}

/*
 * Toggles a question's collected state through the presenter, then copies the returned state into
 * the model, the processor and the function bar.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.utils.SyncResult
import com.elrelio.service_lib.api.bean.CollectResp

/**
 * 收藏题目
 */
internal suspend fun QuesBankProxyViewModel.collectQuesFlow(index: Int) {
    val ques = findModelByIndex(index)
    if (ques == null) {
        return
    }

    val quesId = ques.questionId
    ((presenter.collectQues(quesId) as? SyncResult.Data<*>)?.data as? CollectResp)?.apply {
        ques.isCollect = collect
        quesBankProcessor.updateCollect(quesId, collect)
        viewModel.postQuesFuncState(
            collectFlag = fetchCollectStatus(ques.isCollect)
        )
    }
}

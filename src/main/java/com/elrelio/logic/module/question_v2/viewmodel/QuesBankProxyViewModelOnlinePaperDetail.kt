/*
 * The caller supplies the request and it receives the view model's presenter; this function only
 * branches on the returned SyncResult and makes no retry.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.model.MakeQuesMode
import com.elrelio.logic.module.question_v2.utils.SyncResult
import com.elrelio.logic.sys.utils.printInfoLog
import com.elrelio.service_lib.api.bean.PaperDetail

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Requests the paper detail. On success the question bank processor is initialised,
 * the paper fields are copied over and the page model is generated; errors are
 * handled on the main thread.
 */
internal suspend fun QuesBankProxyViewModel.onlinePaperDetailFlow(
    requestDetail: suspend (QuestionBankPresenter) -> SyncResult,
) {
    when (val result = requestDetail(presenter)) {
        is SyncResult.Data<*> -> {
            printInfoLog("QuestionBankViewModel onlinePaperDetail 1")
            // Assumes a Data result carries a PaperDetail; any other payload makes this cast throw
            // ClassCastException.
            val paperDetail = result.data as PaperDetail
            // Set only on success; an error result leaves it as it was.
            loadDataSuccess = true
            // Only a positive question id is passed on as the question to resume at
            val reloadQuesId = params.quesId.takeIf { it > 0 }
            // The processor is initialised first and the paper fields are copied next, so
            // generatePageModel below runs after both.
            quesBankProcessor.init(
                paperDetail,
                reloadQuesId,
            )
            subject = paperDetail.subjectId
            totalMakeQuesTime = paperDetail.timeLong.toLong()
            subjectiveCount = paperDetail.subjectiveCnt
            sectionId = paperDetail.sectionId
            makeQuesMode = MakeQuesMode.toMode(paperDetail.examWay)
            generatePageModel()
        }

        is SyncResult.Error -> {
            // Only the error branch switches to the main dispatcher; the success branch stays on
            // the caller's context.
            withContext(Dispatchers.Main) {
                onlinePaperDetailFailure(result)
            }
        }
    }
}

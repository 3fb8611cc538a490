/*
 * Wraps each question-bank backend call in asSyncRequest so coroutine callers get a SyncResult
 * rather than a raw response. Every method takes the Retrofit service from ApiClient.retrofit()
 * and builds its arguments either from plain parameters or from a BuildParams object. Some methods
 * pass showLoading = false; the rest use asSyncRequest's default. The paper-building methods turn
 * QuesStoreType and BuildParams fields into request values, and the collection and wrong-question
 * methods also read the KST filter through fetchKSTFilter. Destroying the presenter starts a video
 * record sync.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBankParams.BuildParams
import com.elrelio.logic.module.question_v2.utils.SyncResult
import com.elrelio.logic.module.question_v2.utils.asSyncRequest
import com.elrelio.logic.module.question_v2.utils.fetchKSTFilter
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.service_lib.api.bean.CollectPaper
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.PlaceOrderReq
import com.elrelio.service_lib.client.ApiClient

/**
 * Declares no fields of its own, so the suspend methods share no state here and can be called in
 * any order or concurrently.
 */
class QuestionBankPresenter(view: QuestionBankMvpView) : BaseRCPresenter<QuestionBankMvpView>(view) {

    suspend fun aiCorrectionCount(sectionId: Long): SyncResult {
        return asSyncRequest {
            ApiClient.retrofit().getAICorrectionCount(sectionId)
        }
    }

    /**
     * The local path argument is forwarded unchanged as the imgUrl request field.
     */
    suspend fun quesPhotoOCR(subject: Long, quesId: Int, path: String): SyncResult {
        return asSyncRequest(isLoading = false) {
            ApiClient.retrofit().quesPhotoOCR(subject = subject, quesId = quesId, imgUrl = path)
        }
    }

    suspend fun translate(word: String): SyncResult {
        return asSyncRequest {
            ApiClient.retrofit().translate(word)
        }
    }

    suspend fun collectQues(quesId: Int): SyncResult {
        return asSyncRequest {
            ApiClient.retrofit().collectQuesV2(quesId)
        }
    }

    suspend fun submitPaper(detail: PaperDetail): SyncResult {
        return asSyncRequest {
            ApiClient.retrofit().submitPaperV2(detail)
        }
    }

    suspend fun placeOrder(req: PlaceOrderReq): SyncResult {
        return asSyncRequest {
            ApiClient.retrofit().placeOrder(req)
        }
    }

    suspend fun fetchQuesComment(quesId: Int): SyncResult {
        return asSyncRequest(isLoading = false) {
            ApiClient.retrofit().quesCommentList(quesId, 1, 1)
        }
    }

    /**
     * Fetches one question. The messOption flag is passed straight through to the request.
     */
    suspend fun fetchQuesDetail(
        quesId: Int, paperId: Int, messOption: Boolean
    ): SyncResult {
        return asSyncRequest(isLoading = false) {
            // The single id is wrapped in a one-element string array, so 42 becomes arrayOf("42").
            // The third argument is always true.
            ApiClient.retrofit().quesDetailV2(arrayOf(quesId.toString()), paperId, true, messOption)
        }
    }

    /**
     * The assembled request depends on the store type. Each ID field is sent only for its own
     * store type.
     */
    suspend fun assemblyPaper(quesStoreType: QuesStoreType, params: BuildParams): SyncResult {
        return asSyncRequest {
            // A null quesIds list becomes an empty array. dailyPracticeId is sent only for daily
            // practice, and trainTaskId only for clock training; other store types get "" for
            // both. An empty knowSpecialId becomes null, and any other value goes through toLong,
            // so "12" becomes 12L and non-numeric text throws NumberFormatException.
            ApiClient.retrofit().assemblyPaper(
                ids = params.quesIds?.toTypedArray() ?: arrayOf(),
                splitTitle = 2,
                storeType = quesStoreType.type,
                paperName = params.paperName,
                sectionId = params.sectionId,
                dailyPracticeId = if (quesStoreType == QuesStoreType.STORE_TYPE_DAILY_PRACTICE) params.dailyPracticeId else "",
                trainTaskId = if (quesStoreType == QuesStoreType.STORE_TYPE_CLOCK_TRAIN) params.trainTaskId else "",
                subjectId = params.subject,
                knowSpecialId = if (params.knowSpecialId.isEmpty()) null else params.knowSpecialId.toLong()
            )
        }
    }

    suspend fun mineCollectExam(params: BuildParams): SyncResult {
        return asSyncRequest {
            // When fetchKSTFilter returns null, the safe call leaves KstFilterBuilder null.
            // filterType is always 0 here, unlike the wrong-question requests, which forward
            // params.filterType.
            ApiClient.retrofit().mineCollectExam(
                CollectPaper(
                    subjectId = params.subject,
                    knowSpecialTree = fetchKSTFilter()?.data,
                    keepPractice = params.keepPractice,
                    filterType = 0,
                    limit = params.limit
                )
            )
        }
    }

    suspend fun mineCollectResolve(params: BuildParams): SyncResult {
        return asSyncRequest {
            // Builds the same CollectPaper body as mineCollectExam but sends it to the
            // mineCollectPaper endpoint.
            ApiClient.retrofit().mineCollectPaper(
                CollectPaper(
                    subjectId = params.subject,
                    knowSpecialTree = fetchKSTFilter()?.data,
                    keepPractice = params.keepPractice,
                    filterType = 0,
                    limit = params.limit
                )
            )
        }
    }

    suspend fun mineWrongResolve(params: BuildParams): SyncResult {
        return asSyncRequest {
            // Forwards the caller's filterType, so the wrong-question list can be narrowed in a
            // way the collection requests cannot.
            ApiClient.retrofit().mineErrPager(
                CollectPaper(
                    subjectId = params.subject,
                    filterType = params.filterType,
                    knowSpecialTree = fetchKSTFilter()?.data,
                    keepPractice = params.keepPractice,
                    limit = params.limit
                )
            )
        }
    }

    suspend fun mineWrongExam(params: BuildParams): SyncResult {
        return asSyncRequest {
            ApiClient.retrofit().mineErrExam(
                CollectPaper(
                    subjectId = params.subject,
                    filterType = params.filterType,
                    knowSpecialTree = fetchKSTFilter()?.data,
                    keepPractice = params.keepPractice,
                    limit = params.limit
                )
            )
        }
    }

    suspend fun specialPractice(params: BuildParams): SyncResult {
        return asSyncRequest {
            // Only the SSA practice exam type is forwarded. Every other exam type sends null.
            val tmpExamType = if (params.examType == QuesStoreType.STORE_TYPE_SSA_PRACTICE) {
                QuesStoreType.STORE_TYPE_SSA_PRACTICE.type
            } else {
                null
            }
            // A setQuesCount of -1 is sent as null, so a count of 10 is sent as 10 while -1 leaves
            // the field empty.
            ApiClient.retrofit().knowSpecialPaper(
                knowSpecialId = params.knowSpecialId,
                quesCnt = if (params.setQuesCount == -1) null else params.setQuesCount,
                storeType = tmpExamType,
            )
        }
    }

    suspend fun paperDetail(params: BuildParams): SyncResult {
        return asSyncRequest {
            // Unlike specialPractice, this call always forwards params.examType.type, whatever the
            // exam type is.
            ApiClient.retrofit().paperDetail(
                paperId = params.paperId,
                sectionId = params.sectionId,
                taskdRelaId = params.taskdRelaId,
                storeType = params.examType.type,
                timeSuggest = params.timeSuggest
            )
        }
    }

    suspend fun randomPractice(params: BuildParams): SyncResult {
        return asSyncRequest {
            ApiClient.retrofit().randomPracticeDetailV2(subject = params.subject)
        }
    }

    suspend fun historyPaper(params: BuildParams): SyncResult {
        return asSyncRequest {
            // correctionExampleUserid is sent under the request name nextSyncUser.
            ApiClient.retrofit().historyPaper(
                historyId = params.historyId,
                userId = params.correctionExampleUserid
            )
        }
    }

    /**
     * Only the subject and storeId are read from BuildParams for this random draw.
     */
    suspend fun randomGk328Practice(params: BuildParams): SyncResult {
        return asSyncRequest {
            ApiClient.retrofit().gk328StoreRandom(
                subject = params.subject,
                storeId = params.storeId
            )
        }
    }

    suspend fun subjectiveSubmitAnswer(historyId: Int, quesId: Int): SyncResult {
        return asSyncRequest {
            ApiClient.retrofit().subjectiveSubmitAnswer(historyId = historyId, quesId = quesId)
        }
    }

    suspend fun subjectiveBaseCorrection(historyId: Int, quesId: Int): SyncResult {
        return asSyncRequest(isLoading = false) {
            ApiClient.retrofit().subjectiveBaseCorrection(historyId = historyId, quesId = quesId)
        }
    }

    /**
     * The error reasons go out as a map-shaped body instead of separate parameters.
     */
    suspend fun saveQuesErrorReason(historyId: Int, quesId: Int, errorReasonIds: List<Int>): SyncResult {
        return asSyncRequest(isLoading = false) {
            // The body always holds all three keys. An empty errorReasonIds list is still sent, as
            // an empty list under errorReasonIdList.
            ApiClient.retrofit().saveQuesErrorReason(
                mapOf(
                    "errorReasonIdList" to errorReasonIds,
                    "historyId" to historyId,
                    "quesId" to quesId
                )
            )
        }
    }

    /**
     * The record sync runs on every destroy, after the base presenter has finished its own
     * teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Tags the sync with the question-video-analysis source so the uploaded records are
        // attributed to this screen.
        VodRecordSync.sync(UploadRecordBeFrom.QUES_VIDEO_ANALYZE)
    }
}

/*
 * Runs the network calls of the OCR question search screen, each wrapped by asSyncRequest into a
 * suspending SyncResult; it keeps no state between calls.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.common.res.constant.UploadRecordBeFrom
import com.elrelio.logic.module.question_v2.utils.SyncResult
import com.elrelio.logic.module.question_v2.utils.asSyncRequest
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.record.VodRecordSync
import com.elrelio.service_lib.api.bean.SearchPhotoSo
import com.elrelio.service_lib.client.ApiClient

class OCRSearchQuesPresenter constructor(view: OCRSearchQuesView) :
    BaseRCPresenter<OCRSearchQuesView>(view) {

    /**
     * Unlike the other requests, this passes false to asSyncRequest.
     */
    suspend fun fetchQuesDetail(quesId: Array<String>): SyncResult = asSyncRequest(false) {
        ApiClient.retrofit().quesDetailV2(quesId, 0, true)
    }

    suspend fun searchQuesByPhoto(keyWord: String, subjectId: Int = 3): SyncResult =
        asSyncRequest {
            ApiClient.retrofit().searchPhoto(SearchPhotoSo(keyWord, subjectId))
        }

    suspend fun collectQues(quesId: Int): SyncResult = asSyncRequest {
        ApiClient.retrofit().collectQuesV2(quesId)
    }

    override fun onDestroy() {
        // Syncs video records for the OCR search source before the base teardown runs.
        VodRecordSync.sync(UploadRecordBeFrom.QUES_VIDEO_OCR_SEARCH)
        super.onDestroy()
    }
}

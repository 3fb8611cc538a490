/*
 * Loads one page of a subject's wrong or collected questions and hands it to the view along with
 * the offset. Set subjectId and offset before calling; both methods build the same request, with
 * type left null, and differ only in endpoint and view callback.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.QuesCollectRequest
import com.elrelio.service_lib.client.ApiClient

class MineQuesPrintPresenter(view: MineQuesPrintView) : BaseRCPresenter<MineQuesPrintView>(view) {

    var subjectId: String = ""

    var offset: Int = 0

    var type: Int = 0

    val limit = 20

    /**我的错题*/
    fun mineWrong() {
        // With no subject set, nothing is requested and the view is never called.
        if (subjectId.isEmpty()) return
        val requestOffset = offset
        request({
            QuesCollectRequest(
                subjectId = subjectId,
                knowSpecialTree = null,
                offset = offset,
                limit = limit
            ).let {
                ApiClient.retrofit().mineErrQues(it)
            }
        }, {
            // offset is the value captured when the request was made.
            viewNotify { provideMineWrong(it.data, requestOffset) }
        }, loading = false)

    }

    /**我的收藏*/
    fun mineCollect() {
        if (subjectId.isEmpty()) return
        val requestOffset = offset
        request({
            QuesCollectRequest(
                subjectId = subjectId,
                knowSpecialTree = null,
                offset = offset,
                limit = limit
            ).let {
                ApiClient.retrofit().mineCollectQues(it)
            }
        }, {
            viewNotify { provideMineCollect(it.data, requestOffset) }
        }, loading = false)

    }

}

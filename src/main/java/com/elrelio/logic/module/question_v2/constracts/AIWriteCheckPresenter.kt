/*
 * Loads a paper for one question, keeps it in paperDetail, then writes the user's answer into it
 * and submits it; it also fetches the remaining AI correction count. Every result reaches
 * AIWriteCheckView through viewNotify. fetchPaperDetail must succeed before submitPaper can do
 * anything.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.client.ApiClient

class AIWriteCheckPresenter(view: AIWriteCheckView) : BaseRCPresenter<AIWriteCheckView>(view) {

    var paperDetail: PaperDetail? = null
    /**
     * Set back to false only when the count request succeeds; nothing here sets it to true.
     */
    var needRefreshAiCount = false

    fun submitPaper(quesId: Int, title: String, content: String, imageList: List<String>?) {
        // With no paper loaded, the call does nothing: no request is sent and the view gets no
        // callback.
        val paper = paperDetail ?: return
        // This changes the cached paper in place, so the flag stays set for later submits.
        paper.subjectivePgFlag = 1
        // Store the written answer and its images on every answer of the matching question
        paper.titleList.forEach { titleItem ->
            titleItem.quesList.forEach { question ->
                question.answerList.forEach { answer ->
                    if (answer.quesId == quesId) {
                        // Title and content are joined by a newline, so "Essay" and "Body" become
                        // "Essay\nBody".
                        answer.userSign = "$title\n$content"
                        answer.userSignImgList = imageList
                    }
                }
            }
        }
        // This is a silent request, so a failure reaches the user only as a toast.
        request(
                call = {
                    ApiClient.retrofit().submitPaperV2(paper)
                },
                success = { rep ->
                    viewNotify {
                        rep.data?.let { submitSuccess(it) }
                    }
                },
                error = {
                    it.toast()
                },
                loading = false)
    }

    fun fetchPaperDetail(quesId: Int) {
        request(
                call = {
                    ApiClient.retrofit().assemblyPaper(arrayOf("$quesId"),
                            2, QuesStoreType.STORE_TYPE_TAKE_PHOTO_PG.type)
                },
                success = { rep ->
                    paperDetail = rep.data
                    viewNotify {
                        paperDetail(rep.data)
                    }
                },
                loading = true)
    }

    fun requestAICorrectionCount() {
        request(
                call = {
                    ApiClient.retrofit().getAICorrectionCount()
                },
                success = { rep ->
                    needRefreshAiCount = false
                    viewNotify {
                        provideAISurplusCount(rep.data.remainCnt, rep.data.routerUrl)
                    }
                },
                loading = true)
    }

}

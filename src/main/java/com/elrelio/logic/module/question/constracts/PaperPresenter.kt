/*
 * Drives one question's paper view by holding the question, its cached detail and the paper id,
 * and by pushing detail, options, comments and the analysis video to the view through viewNotify.
 * Callers set ques before calling quesDetail, because the methods do nothing while ques or
 * quesDetail is null.
 */
package com.elrelio.logic.module.question.constracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.model.isMultiQuesType
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.Ques
import com.elrelio.service_lib.api.bean.QuesDetail
import com.elrelio.service_lib.client.ApiClient

class PaperPresenter(view: PaperView) : BaseRCPresenter<PaperView>(view) {

    var ques: Ques? = null

    var quesDetail: QuesDetail? = null

    var paperId = 0

    /**
     * Comments are refreshed first. If a detail is already cached, it is re-provided without a
     * request and block is not called; block gets the multi-question flag only after a fresh
     * fetch.
     */
    fun quesDetail(block: ((Boolean) -> Unit)? = null) {
        quesComment()
        if (ques == null) return
        if (quesDetail != null) {
            provideData()
            return
        }

        val ids = Array(1) { ques!!.quesId.toString() }
        // Exam state 1 or exam type 12 also loads the analysis video
        val analysisVideo = ExamState.EXAM_STATE == 1 || ExamType.EXAM_TYPE == 12
        request({ ApiClient.retrofit().quesDetail(ids, paperId, analysisVideo) }, success = {
            // Only the first result is read, matching the single id sent.
            quesDetail = it.data[0]
            provideData()
            quesDetail?.run {
                block?.invoke(quesType.isMultiQuesType())
            }
        })
    }

    fun quesVideoHaveBuy() {
        if (quesDetail == null || quesDetail?.analysisVideo == null) {
            return
        }
        // The cached video is marked bought in place and then re-sent so the view shows the new
        // state.
        quesDetail?.analysisVideo?.run {
            isBuy = true
        }
        viewNotify { provideQuesVideo(quesDetail?.analysisVideo) }
    }

    fun quesComment() {
        // In exam state 1, page 1 of the comments is fetched with one item; a failure or a missing
        // question gives the view zero and null.
        if (ques != null && ExamState.EXAM_STATE == 1) {
            request({ ApiClient.retrofit().quesCommentList(ques?.quesId, 1, 1) }, {
                viewNotify {
                    quesComment(it.data?.total ?: 0, it.data?.list?.firstOrNull())
                }
            }, {
                viewNotify { quesComment(0, null) }
            })
            return
        }

        if (ExamState.EXAM_STATE == 1) {
            viewNotify { quesComment(0, null) }
        }
    }

    private fun provideData() {
        val excludeSigns = ques?.answerList?.get(0)?.excludeSigns ?: arrayListOf()
        viewNotify {
            toProvidePaperQuesDetail(quesDetail!!)
            provideQuesDetail()
            buildOptions(quesDetail!!.optionList, quesDetail?.sign, AnswerSheet.findAnswer(quesDetail?.id ?: 0)?.userSign, excludeSigns)
        }
    }

    fun findUserSign(quesId: Int): String {
        ques?.answerList?.forEach {
            if (quesId == it.quesId) {
                return it.userSign
            }
        }
        return ""
    }

    val isFoldResolve: Boolean
        get() = ques?.answerList?.get(0)?.foldResolve ?: false

    fun switchResolveFold(fold: Boolean) {
        ques?.answerList?.get(0)?.foldResolve = fold
    }

    fun quesVideo() {
        quesDetail?.analysisVideo?.let {
            viewNotify {
                provideQuesVideo(it)
            }
        }
    }

    /**
     * A null payload or failed request shows a toast; otherwise the view learns whether the word
     * list is non-empty.
     */
    fun translateWord(word: String) {
        request({ ApiClient.retrofit().translate(word) }, {
            if (it.data != null) {
                viewNotify {
                    provideTranslate(!it.data!!.list.isNullOrEmpty(), it.data!!)
                }
            } else {
                toastShort(R.string.ques_not_translate)
            }
        }, {
            toastShort(R.string.ques_not_translate)
        })
    }
}

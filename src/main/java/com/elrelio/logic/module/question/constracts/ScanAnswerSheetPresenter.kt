/*
 * Drives an answer-sheet screen: it takes a paper id from a URL, loads that paper, flattens its
 * titles, questions and answers into a numbered list of header and answer sections, and pushes
 * results to the view. Call parseUrlParam before paperDetail, because an empty id makes
 * paperDetail return without a request. submitPaper and doSubmit read the stored paperDetail, so
 * they do nothing until a load has succeeded. The insufficient flag links the two flows: a submit
 * rejected with code 40099 sets it, and the next successful aiCount turns it into a prompt text
 * for the view.
 */
package com.elrelio.logic.module.question.constracts

import android.net.Uri
import com.elrelio.common.res.constant.SubjectivityPhotoPath
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.eventreport.umeng.MBA_Question
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.Title
import com.elrelio.service_lib.client.ApiClient

class ScanAnswerSheetPresenter(view: ScanAnswerSheetView) : BaseRCPresenter<ScanAnswerSheetView>(view) {

    var paperId: String = ""
    var paperDetail: PaperDetail? = null
    var answerList: ArrayList<AnswerSheetSection>? = null
    private var insufficient: Boolean = false //AI批改次数不足，再调用一次获取次数接口
    /**
     * Cleared after every successful count fetch.
     */
    var needRefreshAiCount: Boolean = false

    val hasSubjective: Boolean
        get() = (paperDetail?.subjectiveCnt ?: 0) > 0

    fun parseUrlParam(url: String) {
        val uri = Uri.parse(url)
        // A missing paperId parameter leaves an empty id.
        paperId = uri.getQueryParameter("paperId") ?: ""
    }

    fun aiCount() {
        request(call = { ApiClient.retrofit().getAICorrectionCount() },
            success = {
                var desc: String? = null
                if (insufficient) {
                    // The prompt is built only when the last AI submit failed with code 40099. It
                    // carries the remaining count.
                    desc = "Al批改次数不足（余${it.data.remainCnt}次），获取次数"
                }
                needRefreshAiCount = false
                viewNotify { aiCount(it.data.remainCnt, it.data.routerUrl, desc) }
                insufficient = false
            })
    }

    fun paperDetail() {
        if (paperId.isEmpty()) {
            return
        }
        request(call = { ApiClient.retrofit().scanAnswerSheet(paperId) },
            success = { it ->
                paperDetail = it.data
                if (it.data.subjectiveCnt > 0) {
                    aiCount()
                } else {
                    // Papers with no subjective questions skip the count request and report zero
                    // with an empty router url.
                    viewNotify { aiCount(0, "", null) }
                }
                parseTitleList(it.data)
                viewNotify { provideQuesList(answerList ?: arrayListOf()) }
                //友盟自定义事件：试题开始
                MBA_Question.reportQuesStart(it.data)
            },
            error = { it.toast() })
    }

    /**
     * Rebuilds answerList from scratch: one header per title, then one section per answer.
     * quesIndex restarts for each title, but globalIndex runs across the whole paper. For example,
     * a question with childQuesCnt 0 and one answer gets totalIndex 1 and moves globalIndex to 2.
     * A following question with childQuesCnt 3 and three answers gets 2, 3 and 4, and moves
     * globalIndex to 5.
     */
    private fun parseTitleList(detail: PaperDetail) {
        answerList = ArrayList()
        var globalIndex: Int = 1
        for (title: Title in detail.titleList) {
            answerList?.add(AnswerSheetSection(true, title.name, detail.paperName))
            var quesIndex: Int = 0
            for (ques in title.quesList.iterator()) {
                ques.paperIndex = quesIndex
                ques.answerMap = HashMap()
                quesIndex++

                var quesAnswerIndex: Int = 0
                for (quesAnswer in ques.answerList) {
                    quesAnswer.childIndex = quesAnswerIndex
                    quesAnswer.totalIndex = globalIndex + quesAnswerIndex
                    // quesIndex was already incremented, so this equals the question's own
                    // paperIndex.
                    quesAnswer.paperIndex = quesIndex - 1
                    ques.answerMap[quesAnswer.quesId] = quesAnswer
                    quesAnswerIndex++
                }
                if (ques.childQuesCnt <= 0) {
                    globalIndex += 1
                } else {
                    globalIndex += ques.childQuesCnt
                }
                // Runs after numbering, so each section is added with its indexes already set.
                for (quesAnswer in ques.answerList) {
                    quesAnswer.ques?.subjectiveTipMsg = ques.subjectiveTipMsg //给Ques的SubjectiveTipMsg字段赋值
                    answerList?.add(AnswerSheetSection(quesAnswer))
                }
            }
        }
    }

    fun submitPaper(isAi: Boolean) {
        val p = paperDetail ?: return
        //提交前，检查是否所有题目都已完成作答，若未完成给予提示
        val hasAnytyHaventAnswered = p.titleList.asSequence()
            .flatMap { it.quesList.asSequence() }
            .flatMap { it.answerList.asSequence() }
            .any { it.userSign.isBlank() }
        if (hasAnytyHaventAnswered) {
            viewNotify { alertNotComplete() }//是否确认完成弹框
            return
        }
        doSubmit(isAi)
    }

    /**
     * Skips the completeness check, so it submits even when some answers are blank.
     */
    fun doSubmit(isAi: Boolean) {
        paperDetail?.let { detail ->
            detail.subjectivePgFlag = if (isAi) 1 else 0
            request(call = { ApiClient.retrofit().submitPaperV2(detail) },
                success = { it ->
                    var quesIndex: Int = 0
                    var answerIndex: Int = 1
                    for (title: Title in it.data?.titleList.orEmpty()) {
                        for (ques in title.quesList.iterator()) {
                            ques.paperIndex = quesIndex
                            ques.answerMap = HashMap()
                            quesIndex++

                            var quesAnswerIndex: Int = 0
                            for (quesAnswer in ques.answerList) {
                                quesAnswer.childIndex = quesAnswerIndex
                                quesAnswer.totalIndex = answerIndex + quesAnswerIndex
                                quesAnswer.paperIndex = quesIndex - 1
                                ques.answerMap[quesAnswer.quesId] = quesAnswer
                                quesAnswerIndex++
                            }
                            if (ques.childQuesCnt <= 0) {
                                answerIndex += 1
                            } else {
                                answerIndex += ques.childQuesCnt
                            }
                        }
                    }
                    it.data?.let { data -> viewNotify { submitSuccess(data) } }
                    //友盟自定义事件：试题交卷
                    MBA_Question.reportQuesSubmit(detail, detail.subjectivePgFlag)
                },
                error = { it ->
                    if (it.code == 40099) {
                        // Fetches the count again so the view can show the shortage prompt built
                        // in aiCount.
                        insufficient = true
                        aiCount()
                    } else {
                        it.toast()
                    }
                })
        }
    }

    fun startOCR(photoPath: SubjectivityPhotoPath) {
        // Remote photo paths are joined with ";" into one parameter. The view receives state 2 on
        // success, or state 3 with an empty list and a fallback message on failure.
        request(call = {
            ApiClient.retrofit()
                .quesPhotoOCR(photoPath.subject.toLong(), photoPath.quesId, photoPath.toRemoteOCRPath().joinToString(";"))
        },
            success = {
                viewNotify { ocrSuccess(photoPath, it.data, 2) }
            },
            error = { it ->
                viewNotify { ocrSuccess(photoPath, emptyList(), 3, it.message ?: "识别失败，建议重新完善一下再来") }
            },
            loading = false)
    }

    /**
     * True only if some non-header section has a non-blank userSign. A null or empty list gives
     * false.
     */
    fun canFinish(data: List<AnswerSheetSection>?): Boolean {
        return data?.let { section ->
            section.filter { !it.isHeader }.any { !it.t.userSign.isBlank() }
        } ?: false
    }
}

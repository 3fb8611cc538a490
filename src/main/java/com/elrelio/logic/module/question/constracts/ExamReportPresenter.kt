/*
 * Presenter for an exam report screen. parseIntent reads the history id, room id and
 * keep-practicing flag first. historyPaper or doSubmit then fetches a PaperDetail, and
 * parseQuesList numbers its questions and answers in place before the view receives it. The other
 * methods all read the shared paperDetail, so they only give real results after a load succeeds;
 * until then they fall back to false, zero ids or the default title.
 */
package com.elrelio.logic.module.question.constracts

import android.content.Intent
import com.elneren.common.ext.isNull
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.db.cMbaDao
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.printInfoLog
import com.elrelio.logic.sys.widget.DraftView
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.Ques
import com.elrelio.service_lib.api.bean.Title
import com.elrelio.service_lib.client.ApiClient
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ExamReportPresenter(view:ExamReportView):BaseRCPresenter<ExamReportView>(view) {
    var paperDetail: PaperDetail?=null
    var expand = false
    /**
     * Stays empty unless a positive room_id was passed; removeDraft then uses the paper's
     * examRoomId instead.
     */
    var roomId = ""

    var historyId = 0
    var showKeepPracticing = true

    // Parameters come from the deep-link uri when present, otherwise from the intent extras
    fun parseIntent(intent: Intent?) {
        // A missing uri parameter yields the default true rather than null, so when a uri exists
        // the extra is never read.
        showKeepPracticing = intent?.getToMbaUri()?.getBooleanQueryParameter("showKeepPracticing", true)
            ?: intent?.getBooleanExtra("showKeepPracticing", true) ?: true
        // The let block returns 0 instead of null, so a uri without history_id gives 0 and the
        // intent extra is skipped.
        historyId = intent?.getToMbaUri()?.let { it.getQueryParameter("history_id")?.toSafeInt() ?: 0 }
            ?: intent?.getIntExtra("history_id", 0) ?: 0
        val tempRoomId = intent?.getToMbaUri()?.let { it.getQueryParameter("room_id")?.toSafeInt() ?: 0 }
            ?: intent?.getIntExtra("room_id", 0) ?: 0
        if (tempRoomId > 0) {
            roomId = tempRoomId.toString()
        }
    }

    fun hasWrongQues(): Boolean {
        val titleList = paperDetail?.titleList ?: return false
        for (title in titleList) {
            for (ques in title.quesList) {
                for (answer in ques.answerList) {
                    // Only answers the user actually filled in count; an empty userSign is treated
                    // as unanswered, not wrong.
                    if (answer.userSign.isNotEmpty() && answer.sign != answer.userSign){
                        return true
                    }
                }
            }
        }
        return false
    }

    fun historyPaper() {

        request({ ApiClient.retrofit().historyPaper(historyId) }, {
            paperDetail = it.data
            // Indexing runs before the view is notified so the numbering fields are already set
            // when it renders.
            parseQuesList()
            viewNotify { providePaperDetail(paperDetail!!) }
        },{
            it.toast()
            viewNotify { providePaperDetailError() }
        }, loading = false)
    }

    private fun getTotalCount(titleList: List<Title>): Int {
        var count = 0
        for (title in titleList) {
            for (ques in title.quesList) {
                count += ques.answerList.size
            }
        }
        return count
    }

    private fun parseQuesList() {
        // Counts sub-answers, not questions: two questions with 1 and 3 answers give 4.
        val totalCount = paperDetail?.titleList?.let { getTotalCount(it) } ?: 0
        val paperQuesList = ArrayList<Ques>()
        val titlesMap = HashMap<Int, Title>()
        var totalQuesIndex = 1
        paperDetail?.titleList?.forEachIndexed { titleIndex, title ->
            title.quesList.forEach { ques ->
                ques.paperIndex = paperQuesList.size
                ques.titleId = title.id
                paperQuesList.add(ques)
                ques.answerMap = HashMap()
                ques.answerList.forEachIndexed { index, answer ->
                    answer.childIndex = index
                    answer.totalCount = totalCount
                    // totalQuesIndex starts at 1. A question with childQuesCnt 3 numbers its
                    // answers 1, 2, 3 and the next question starts at 4. A question with
                    // childQuesCnt 0 moves the counter on by one.
                    answer.totalIndex = totalQuesIndex + index
                    // After the add above, size - 1 is this question's position in the flat list,
                    // the same value as ques.paperIndex.
                    answer.paperIndex = paperQuesList.size - 1
                    ques.answerMap[answer.quesId] = answer
                }
                if (ques.childQuesCnt <= 0) {
                    totalQuesIndex++
                } else {
                    totalQuesIndex += ques.childQuesCnt
                }
            }
            title.titleIndex = titleIndex
            if (title.quesList.isNotEmpty()) {
                titlesMap[title.id] = title
            }
        }
    }

    fun removeDraft() {
        launch(Dispatchers.IO) {
            val classId = paperDetail?.examId ?: 0
            // An explicit room id from the intent takes priority over the paper's own examRoomId.
            val quesRoomId = if (roomId.isEmpty()) paperDetail?.examRoomId
                ?: 0 else roomId.toInt()
            val paperId = paperDetail?.id ?: 0
            paperDetail?.titleList?.forEach {
                it.quesList.forEach {
                    // Drafts are keyed by paper id and question id, while the DAO call below
                    // clears marks by class, room and paper together.
                    DraftView.deleteDraft("${paperId}_${it.quesId}")
                    printInfoLog("ExamReport delete draft paper:$classId" + "_" + quesRoomId + "_" + paperId + "_" + it.quesId)
                }
            }
            cMbaDao.deleteQuesMarkByPaper(classId, quesRoomId, paperId)
            // The page closes only after every deletion has run, switching back to the main thread
            // for the view.
            viewNotifyMain { finishPage() }
        }
    }

    fun repeatSectionHomework() {
        request({ ApiClient.retrofit().repeatSectionHomework(paperDetail?.history?.sectionId) }, {
            // The response data is a route url that is opened directly.
            MbaRouter.routerWithUrl(it.data)
        })
    }

    fun getPageTitle(): Int {
        // Order matters: a paper with a positive id gets the exam title before storeType is looked
        // at.
        return if (isExamReport) R.string.ques_paper_exam_title
        else if (paperDetail?.storeType == QuesStoreType.STORE_TYPE_CLOCK_TRAIN.type) {
            R.string.ques_test_result
        } else if (paperDetail?.storeType == QuesStoreType.STORE_TYPE_PREDICT_SCORE.type) {
            R.string.ques_exam_grade_report_title
        } else if (paperDetail?.storeType == QuesStoreType.STORE_TYPE_SCAN_EXAM.type) {
            if (paperDetail?.id == 0) {
                R.string.ques_exam_report
            } else {
                R.string.ques_paper_exam_title
            }
        } else {
            R.string.ques_exam_report
        }
    }

    val isExamReport: Boolean
        // Parses as (id ?: 0) > 0, so a missing paper is not an exam report.
        get() = paperDetail?.id ?: 0 > 0

    fun isExamAgain(): Boolean {
        return paperDetail?.history?.repeatPracticeEnable == true
    }

    fun checkShowKeepPracticing(storeType: Int?, subject: Int): Boolean {
        // The intent flag overrides everything. The knowledge store type shows the option for any
        // subject, while wrong-question and collected types need a positive subject.
        if (!showKeepPracticing) return false
        return if (storeType == QuesStoreType.STORE_TYPE_KNOW.type) {
            true
        } else if (storeType == QuesStoreType.STORE_TYPE_MINE_WRONG.type && subject > 0) {
            true
        } else {
            storeType == QuesStoreType.STORE_TYPE_MINE_COLLECT.type && subject > 0
        }
    }

    fun doSubmit() {
        // Submitting does nothing until a paper is loaded; on success the server's paper replaces
        // the local one and is re-indexed.
        if (paperDetail.isNull()) {
            return
        }

        request({ ApiClient.retrofit().submitPaperV2(paperDetail!!) }, {
            paperDetail = it.data
            parseQuesList()
            viewNotify { providePaperDetail(paperDetail!!) }
        }, loading = false)
    }
}

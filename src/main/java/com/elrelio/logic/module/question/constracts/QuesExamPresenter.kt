/*
 * Drives a question-exam screen. parseParams fills a QuesExamParamHolder on an IO coroutine, and
 * loadPaper then either resumes from a locally stored record or picks a network request from
 * ExamType.EXAM_TYPE and, for some types, ExamState.EXAM_STATE. Every loaded PaperDetail passes
 * through providePaperDetail, which may merge stored progress into it before storing it on
 * paramHolder and parsing it into the question list. Per-question drafts and text marks are cached
 * in maps keyed by question id, filled lazily from PaperRecordUtils and written back by
 * savePaperRecord. doSubmit uploads the paper, posts bus events, renumbers the returned paper and
 * deletes the local record.
 */
package com.elrelio.logic.module.question.constracts

import android.content.Intent
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.logD
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.TimerTextView
import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.module.question.ui.OptionExcludeGuideDialog
import com.elrelio.logic.module.question.ui.TextMarkGuideDialog
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.TaskQueen
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.logic.sys.utils.FirstGuide
import com.elrelio.logic.sys.widget.DraftView
import com.elrelio.service_lib.api.bean.CollectReq
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.Ques
import com.elrelio.service_lib.api.bean.QuesAnswer
import com.elrelio.service_lib.api.bean.QuesDetail
import com.elrelio.service_lib.api.bean.SectionExamResultEvent
import com.elrelio.service_lib.api.bean.Title
import com.elrelio.service_lib.client.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QuesExamPresenter(view: QuesExamView) : BaseRCPresenter<QuesExamView>(view) {

    var isMockTimeFinished = false // 模考试时间是否结束

    var mockHasSubmit = false

    /**
     * The guide methods append their dialogs here, each as a named task, instead of showing them
     * directly.
     */
    private val taskQueen = TaskQueen()

    /**
     * Assigned only inside parseParams's IO coroutine, so reading it before that coroutine runs
     * throws UninitializedPropertyAccessException.
     */
    lateinit var paramHolder: QuesExamParamHolder

    /**
     * Read by shouldSaveRecord, the refresh methods, findQuesIndex and initCacheQuesList; each of
     * them skips its work while this is null.
     */
    var flatQuesList: ArrayList<Ques>? = null

    var selectQues: Ques? = null
    var selectQuesDetail: QuesDetail? = null

    var selectQuesId: Int = 0
    var selectQuesIdVisibleTime: Long = 0
    /**
     * Set by syncDefQuesIndex from the stored record; its quesId and totalIndex become the resume
     * position saved by savePaperRecord, and a non-null value alone makes shouldSaveRecord return
     * true.
     */
    var lastQuesAnswer: QuesAnswer? = null

    /**
     * Values are draft names resolved through DraftView.getDraft; an empty string is cached when
     * no paper is loaded, so the lookup is not repeated.
     */
    var quesDraftMap: MutableMap<Int, String> = mutableMapOf()
    /**
     * Text marks per question id; shouldSaveRecord counts only values longer than two characters
     * as user content.
     */
    var quesMarkMap: MutableMap<Int, String> = mutableMapOf()
    var titleMap: HashMap<Int, Title>? = null

    /**
     * Parallel to cacheQuesDetailList: index i holds the i-th question of flatQuesList and its
     * detail, which stays null until setIndexQuesDetail fills it.
     */
    var cacheQuesList: ArrayList<Ques>? = null
    var cacheQuesDetailList: ArrayList<QuesDetail?>? = null

    /**
     * The holder must be parsed before loadPaper, which reads resumeFromLocal, paperId and the
     * other request fields from it; the view update is then posted to the main thread after
     * loadPaper returns.
     */
    fun parseParams(intent: Intent) {
        launch(Dispatchers.IO) {
            paramHolder = QuesExamParamHolder()
            paramHolder.parseParams(intent)
            loadPaper()

            viewNotifyMain(ParseParamsSuccess)
        }
    }

    fun loadPaper() {
        // When EXAM_STATE is 0 the answer sheet is cleared first, so a new attempt does not start
        // with answers left in AnswerSheet.
        setupAnswerSheet()

        // try local first
        val resumeFromLocal = paramHolder.resumeFromLocal
        // Exactly one path runs: a stored record when resumeFromLocal is set, otherwise a fetch
        // chosen by exam type.
        if (resumeFromLocal) {
            resumeFromLocal()
        }

        // then online
        if (!resumeFromLocal) {
            loadOnline()
        }
    }

    /**
     * Only types 101 and 13 have a local path; for any other type with resumeFromLocal set,
     * nothing is loaded. Type 101 finds its record by the id built from subject and
     * getSpecialKnowType; type 13 uses subject and paperId, where a non-numeric paperId becomes 0.
     */
    private fun resumeFromLocal() {
        when (ExamType.EXAM_TYPE) {
            101 -> {
                val knowId =
                    CommonUtils.knowExamPaperId(paramHolder.subject, getSpecialKnowType())
                PaperRecordUtils.getPaperRecordById(
                    knowId
                ) { paperRecord ->
                    viewNotify(ResumeFromLocalLoaderWithReset(paperRecord, this))
                }
            }
            13 -> {
                PaperRecordUtils.getRandomPracticePaperRecord(paramHolder.subject,paramHolder.paperId.toIntOrNull()?:0){
                    viewNotify(ResumeFromLocalLoader(it,this))
                }
            }
        }

    }

    fun loadOnline() {
        // Type -1 uses the paper already carried in the params; if that is null, nothing loads.
        when (ExamType.EXAM_TYPE) {
            -1 -> paramHolder.paperDetail?.let { localPaper(it) }
            7 -> when (ExamState.EXAM_STATE) {
                0 -> mineCollectExam()
                1 -> mineCollectPaper()
            }
            11, 105 -> assemblyPaper()
            12, 100 -> paperDetail()
            13 -> randomPractice()
            101 -> knowPaper()
            102 -> when (ExamState.EXAM_STATE) {
                0 -> mineWrongExam()
                1 -> mineWrongResolve()
            }
            104 -> historyPaper()
            else -> {

                // Both checks can pass here, so two requests may run and each hands its result to
                // providePaperDetail.
                if (paramHolder.paperId.isNotEmpty()) {
                    // 获取题单、设置缓存
                    paperDetail()
                }

                if (paramHolder.quesIds != null) {
                    assemblyPaper()
                }
            }
        }
    }

    /**
     * Returns early without an activity; on first use it queues a task that builds the text-mark
     * guide dialog, attaches its visibility listener and shows it.
     */
    fun showTextMarkForReadGuide() {
        if (mvpActivity == null) {
            return
        }
        if (FirstGuide.TextMarkForRead.isFirstUse()) {
            taskQueen.append(
                TaskQueen.Task("TextMarkForRead") { task ->
                    val dialog = TextMarkGuideDialog(mvpActivity!!)
                    dialog.onVisibleChangeListener(QuesExamPresenterShowTextMarkForReadGuideListener(task))
                    dialog.show()
                }
            )
        }
    }

    /**
     * Same pattern as the text-mark guide, for the option-exclude guide dialog.
     */
    fun showOptionExcludeGuide() {
        if (mvpActivity == null) {
            return
        }
        if (FirstGuide.OptionExclude.isFirstUse()) {
            taskQueen.append(
                TaskQueen.Task("OptionExclude") { task ->
                    val dialog = OptionExcludeGuideDialog(mvpActivity!!)
                    dialog.onVisibleChangeListener(QuesExamPresenterShowOptionExcludeGuideListener(task))
                    dialog.show()
                }
            )
        }
    }

    /**
     * Skipped when EXAM_STATE is 1 or either the activity or the anchor view is missing.
     */
    fun showDoubtGuide(doubtView: View?) {
        if (mvpActivity == null) {
            return
        }
        if (doubtView == null) {
            return
        }

        if (FirstGuide.QuesDoubt.isFirstUse() && ExamState.EXAM_STATE != 1) {
            // View.post delays the append until the view's UI thread processes the runnable, so
            // the doubt guide task is built once the anchor view is attached.
            doubtView.post {
                taskQueen.append(
                    TaskQueen.Task(
                        "DoubtGuide",
                        QuesExamPresenterShowDoubtGuide(this, doubtView)
                    )
                )
            }
        }
    }

    /**
     * Returns true at the first sign of user work: a resume position, an option with exclude signs
     * or doubt set, a draft whose file exists, or a long enough text mark; otherwise false.
     */
    fun shouldSaveRecord(): Boolean {
        if (lastQuesAnswer != null) {
            return true
        }
        flatQuesList?.forEach { ques ->
            ques.answerList.forEach { ans ->
                if (!ans.excludeSigns.isNullOrEmpty() || ans.doubt) {
                    return true
                }
            }
        }
        if (quesDraftMap.isNotEmpty()) {
            quesDraftMap.forEach {
                if (it.value.isNotEmpty()) {
                    // A draft counts only if its non-empty name resolves to a file that exists.
                    val file = DraftView.getDraft(it.value)
                    if (file.exists()) {
                        return true
                    }
                }

            }
        }
        if (quesMarkMap.isNotEmpty()) {
            quesMarkMap.forEach {
                // A mark of "ab" (length 2) is ignored, while "abc" makes the record worth saving.
                if (it.value.isNotEmpty() && it.value.length > 2) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Cache first: a hit answers synchronously. With no paper loaded it caches and returns an
     * empty string. Otherwise it asks PaperRecordUtils for the stored record of this question and
     * hands the result to quesDraftCallback.
     */
    fun getQuesDraft(quesId: Int, callback: (quesDraft: String) -> Unit) {
        // cache
        if (quesDraftMap.containsKey(quesId)) {
            callback(quesDraftMap[quesId]!!)
            return
        }
        if (paramHolder.paperDetail == null) {
            quesDraftMap[quesId] = ""
            callback("")
            return
        }

        paramHolder.paperDetail?.let { paperDetail ->
            if (ExamType.EXAM_TYPE == 101) {
                // For type 101 the paper's id is overwritten with the derived id, so the lookup
                // uses the same id that savePaperRecord and doSubmit use; the change stays on
                // paperDetail.
                paperDetail.id = CommonUtils.knowExamPaperId(
                    paramHolder.subject, getSpecialKnowType()
                )
            }
            PaperRecordUtils.getQuesMark(paperDetail, quesId,QuesDraftCallback(paperDetail,quesId,this,callback))
        }
    }

    /**
     * With the LinkedHashMap that mutableMapOf creates, removing first moves the key to the end of
     * the iteration order instead of keeping its old place.
     */
    fun setQuesMark(quesId: Int, textMark: String) {
        quesMarkMap.remove(quesId)
        quesMarkMap[quesId] = textMark
    }

    /**
     * Mirrors getQuesDraft, but the stored result is read directly: a missing record or a null
     * textMark caches and returns an empty string.
     */
    fun getQuesMark(quesId: Int, callback: (quesDraft: String) -> Unit) {
        quesMarkMap[quesId]?.let {
            callback(it)
            return
        }
        if (paramHolder.paperDetail == null) {
            quesMarkMap[quesId] = ""
            callback("")
            return
        }

        paramHolder.paperDetail?.let { paperDetail ->
            if (ExamType.EXAM_TYPE == 101) {
                paperDetail.id = CommonUtils.knowExamPaperId(
                    paramHolder.subject, getSpecialKnowType()
                )
            }
            PaperRecordUtils.getQuesMark(paperDetail, quesId) { data ->
                val mark = data?.textMark ?: ""
                quesMarkMap[quesId] = mark
                callback(mark)
            }
        }
    }

    /**
     * Runs on IO with drafts first, then marks; questions already cached are answered from the
     * maps without a database lookup.
     */
    fun refreshQuesDraftsAndMarks() {
        launch(Dispatchers.IO) {
            refreshQuesDrafts()
            refreshQuesMarks()
        }
    }

    /**
     * Each question's mark goes to refreshQuesMarkAction, synchronously when cached or later
     * through the PaperRecordUtils callback.
     */
    private fun refreshQuesMarks() {
        flatQuesList?.forEach { ques ->
            getQuesMark(ques.quesId, QuesMarksNoOp)
        }
    }

    /**
     * Same as refreshQuesMarks, for drafts and refreshQuesDraftAction.
     */
    private fun refreshQuesDrafts() {
        flatQuesList?.forEach { ques ->
            getQuesDraft(ques.quesId, QuesDraftsNoOp)
        }
    }

    /**
     * currIndex is checked only against the list size. Every option of every question is scanned
     * and the last match wins; for example, quesId 42 found at option 2 of question 1 gives
     * BackExamEvent(42, 1, 2). No match gives (quesId, 0, 0), and a null list or currIndex >= size
     * gives (0, 0, 0).
     */
    fun findQuesIndex(currIndex: Int, quesId: Int): BackExamEvent {
        flatQuesList?.let { list ->
            if (currIndex < list.size) {
                var quesIndex = 0
                var childIndex = 0
                list.forEachIndexed { index, ques ->
                    ques.answerList.forEachIndexed { childD, ans ->
                        if (ans.quesId == quesId) {
                            quesIndex = index
                            childIndex = childD
                        }
                    }
                }
                return BackExamEvent(quesId, quesIndex, childIndex)
            }
        }
        return BackExamEvent(0, 0, 0)
    }

    /**
     * Counts every option in the paper and those with an empty userSign. For example, questions
     * with 3 and 1 options, one of them unanswered, give [4, 1].
     */
    fun getTotalAndUnSignQuesCount(): IntArray {
        var totalCount = 0
        var unSignCount = 0
        paramHolder.paperDetail?.let { paper ->
            paper.titleList?.let { titles ->
                titles?.forEach { title ->
                    title.quesList.forEach { ques ->
                        ques.answerList.forEach { option ->
                            totalCount += 1
                            if (option.userSign.isEmpty()) {
                                unSignCount += 1
                            }
                        }
                    }
                }
            }
        }

        return intArrayOf(totalCount, unSignCount)
    }

    private fun setupAnswerSheet() {
        if (ExamState.EXAM_STATE == 0) {
            AnswerSheet.clearAnswer()
        }
    }

    // 暂不支持
    private fun mineCollectExam() {
        paramHolder.mineCollectPaperParam
    }

    // 暂不支持
    private fun mineCollectPaper() {
        paramHolder.mineCollectPaperParam
    }

    // 暂不支持
    private fun mineWrongExam() {
        paramHolder.mineWrongPaperParam
    }

    // 暂不支持
    private fun mineWrongResolve() {
        paramHolder.mineWrongPaperParam
    }

    private fun randomPractice() {
    }

    /**
     * Success passes the assembled paper to providePaperDetail; failures go to
     * assemblyPaperFailure.
     */
    private fun assemblyPaper() {
        request({
            AssemblyPaperRequest(paramHolder).invoke()
        }, {
            providePaperDetail(it.data)
        }, AssemblyPaperErrorHandler)
    }

    private fun historyPaper() {
        request({
            ApiClient.retrofit().historyPaper(paramHolder.historyId.toInt())
        }, {
            providePaperDetail(it.data)
        }, HistoryPaperErrorHandler)
    }

    /**
     * The count and question-bank ids come from UserController, keyed by the subject as a string.
     */
    private fun knowPaper() {
        val num = UserController.practiceCustomNum(paramHolder.subject.toString())
        val ids = UserController.practiceCustomQuesBank(paramHolder.subject.toString())
        request({
            ApiClient.retrofit().knowPaper(paramHolder.knowId, num, ids, paramHolder.subject)
        }, {
            providePaperDetail(it.data)
        }, KnowPaperErrorHandler)
    }

    private fun paperDetail() {
        request({
            ApiClient.retrofit()
                .paperDetail(
                    paramHolder.paperId,
                    paramHolder.sectionId,
                    paramHolder.taskdRelaId,
                    paramHolder.storeType,
                    0
                )
        }, {
            // With a non-empty taskdRelaId, the server's storeType replaces the global EXAM_TYPE,
            // which changes later branching in readPaperRecord, savePaperRecord and doSubmit.
            if (paramHolder.taskdRelaId.isNotEmpty()) {
                ExamType.EXAM_TYPE = it.data.storeType
            }
            providePaperDetail(it.data)
        }, PaperDetailErrorHandler)
    }

    private fun localPaper(detail: PaperDetail) {
        providePaperDetail(detail)
    }

    /**
     * All load paths converge here: readPaperRecord may merge stored progress, then the result
     * becomes paramHolder.paperDetail and parseQuesList builds the view's list from it.
     */
    private fun providePaperDetail(data: PaperDetail) {
        readPaperRecord(data) {
            paramHolder.paperDetail = it
            parseQuesList(it)
        }
    }

    // 收藏题目
    fun collectQues() {
        // The question selected at call time is kept, so the server's collect flag is written to
        // the question that was collected.
        val ques = selectQues ?: return
        request({
            ApiClient.retrofit().collectQues(CollectReq(ques.quesId))
        }, {
            ques.userCollect = it.data.collect
            viewNotify(SwitchCollection(it))
        }, CollectQuesErrorHandler)
    }

    /**
     * Two passes: the first counts all options, the second numbers them from 1. Titles whose
     * questions have 2 and 3 options give totalCount 5 on every option and totalIndex 1 to 5.
     */
    fun initTotalIndexAndCount(titleList: List<Title>) {
        var quesCount = 0
        titleList.forEach { title ->
            title.quesList.forEach { ques ->
                quesCount += ques.answerList.size
            }
        }
        var quesIndex = 1
        titleList.forEach { title ->
            title.quesList.forEach { ques ->
                ques.answerList.forEach { answer ->
                    answer.totalCount = quesCount
                    answer.totalIndex = quesIndex
                    quesIndex++
                }
            }
        }
    }

    /**
     * parseQuesListBody runs on the main dispatcher, since loading may finish on a background
     * callback.
     */
    fun parseQuesList(detail: PaperDetail) {
        launch(Dispatchers.Main) {
            ParseQuesListTask(detail, this@QuesExamPresenter).run()
        }
    }

    /**
     * Rebuilds both lists from flatQuesList, with every detail slot null; a null flatQuesList
     * leaves both lists empty.
     */
    fun initCacheQuesList() {
        cacheQuesList = ArrayList<Ques>()
        cacheQuesDetailList = ArrayList<QuesDetail?>()
        flatQuesList?.forEach { ques ->
            cacheQuesList?.add(ques)
            cacheQuesDetailList?.add(null)
        }
    }

    /**
     * Returns null for an index out of range or before initCacheQuesList has run.
     */
    fun getIndexQues(index: Int): Ques? {
        cacheQuesList?.let { list ->
            if (index >= 0 && index < list.size) {
                return list[index]
            }
        }
        return null
    }

    fun getIndexQuesDetail(index: Int): QuesDetail? {
        cacheQuesDetailList?.let { list ->
            if (index >= 0 && index < list.size) {
                return list[index]
            }
        }
        return null
    }

    /**
     * Writes outside the range, or before initCacheQuesList, are ignored.
     */
    fun setIndexQuesDetail(index: Int, quesDetail: QuesDetail) {
        cacheQuesDetailList?.let { list ->
            if (index >= 0 && index < list.size) {
                list[index] = quesDetail
            }
        }
    }

    /**
     * Mutates and returns the given paper. Both loops walk backwards so that removeAt does not
     * shift entries still to be visited.
     */
    fun parseWrongList(detail: PaperDetail): PaperDetail {
        // 移除标题下的 无答错的 小题
        for (i in detail.titleList.size - 1 downTo 0) {
            // 移除某道大题
            for (j in detail.titleList[i].quesList.size - 1 downTo 0) {
                // A question stays only if some option has a non-empty userSign that differs from
                // sign; unanswered options never count as wrong. A title with questions [correct,
                // wrong] keeps one question, and a title left empty is removed.
                var error = false
                detail.titleList[i].quesList[j].answerList.forEach { answer ->
                    if (answer.userSign.isNotEmpty() && answer.userSign != answer.sign) {
                        error = true
                    }
                }
                if (!error) {
                    (detail.titleList[i].quesList as MutableList).removeAt(j)
                }
            }
            // 无错题, 移除整个标题
            if (detail.titleList[i].quesList.isEmpty()) {
                (detail.titleList as MutableList).removeAt(i)
            }
        }
        return detail
    }

    /**
     * The shared AnswerSheet is destroyed before the base presenter's own cleanup.
     */
    override fun onDestroy() {
        AnswerSheet.destroy()
        super.onDestroy()
    }

    /**
     * With no paper, only the callback runs. For type 101 the callback runs at once and no record
     * is deleted. For other types the view is told deletion started, the record and marks are
     * deleted by id, examId and examRoomId, and then the done notice and the callback follow.
     */
    fun clearPaperRecord(callBack: (() -> Unit)? = null) {
        paramHolder.paperDetail?.let { paperDetail ->

            val isKnowType = ExamType.EXAM_TYPE == 101
            if (isKnowType && callBack != null) {
                callBack()
            }

            if (!isKnowType) {
                viewNotify(ShowLoadingDialog)
                PaperRecordUtils.deletePaperRecordAndQuesMarks(
                    paperDetail.id, paperDetail.examId, paperDetail.examRoomId
                ) {
                    viewNotify(HideLoadingDialog)
                    callBack?.invoke()
                }
            }


        } ?: run {
            callBack?.invoke()
        }

    }

    /**
     * True only for type 9 with a paperId that is neither empty nor "0".
     */
    fun isCoursePaperSection(): Boolean =
        ExamType.EXAM_TYPE == 9 && paramHolder.paperId.isNotEmpty() && paramHolder.paperId != "0"


    /**
     * Every early exit still invokes callBack, so callers waiting on it always continue. A record
     * is saved only for types 100, 13 and 101 or a course paper section, and never when EXAM_STATE
     * is 1.
     */
    fun savePaperRecord(callBack: (() -> Unit)? = null) {

        if (paramHolder.paperDetail == null) { // 没有相关试卷加载成功
            callBack?.invoke()
            return
        }

        if (ExamType.EXAM_TYPE != 100 &&
            ExamType.EXAM_TYPE != 13 &&
            ExamType.EXAM_TYPE != 101 &&
            !isCoursePaperSection()
        ) {
            callBack?.invoke()
            return
        }

        if (ExamState.EXAM_STATE == 1) {
            callBack?.invoke()
            return
        }

        viewNotify(QuesExamPresenterSavePaperRecordShowLoading)

        // The elapsed time is copied into the paper before it is serialized into the record.
        paramHolder.paperDetail?.timeLong = TimerTextView.usedTime

        // Without a resume position, 0 is saved for both the answer id and the total index.
        val lastAnswerId = lastQuesAnswer?.quesId ?: 0
        val lastTotalIndex = lastQuesAnswer?.totalIndex ?: 0

        paramHolder.paperDetail?.let { paperDetail ->
            if (ExamType.EXAM_TYPE == 13) {
                // Types 13 and 101 delete the old record first and save inside that callback; the
                // return stops a second, direct save.
                PaperRecordUtils.deleteRandomPracticePaperRecordAndQuesMarks(paperDetail.subject,paperDetail.id){
                    savePaperRecordDoSave(lastAnswerId,lastTotalIndex,callBack)
                }
                return
            }
            if (ExamType.EXAM_TYPE == 101) {
                paperDetail.id = CommonUtils.knowExamPaperId(paperDetail.subject, getSpecialKnowType())
                PaperRecordUtils.deletePaperRecordAndQuesMarks(
                    paperDetail.id, paperDetail.examId, paperDetail.examRoomId
                ) {
                    savePaperRecordDoSave(lastAnswerId,lastTotalIndex,callBack)
                }
                return
            }

            savePaperRecordDoSave(lastAnswerId, lastTotalIndex, callBack)
        }
    }

    /**
     * Drafts and marks are saved from the in-memory maps, together with the paper, the resume
     * position and the exam type.
     */
    private fun savePaperRecordDoSave(lastAnswerId: Int,lastTotalIndex: Int,callBack: (() -> Unit)?){
        paramHolder.paperDetail?.let { paperDetail ->
            PaperRecordUtils.savePaperRecordAndQuesMark(
                paperDetail,
                lastAnswerId,
                lastTotalIndex,
                ExamType.EXAM_TYPE,
                quesDraftMap,
                quesMarkMap,
                QuesExamPresenterSavePaperRecordDoSave(this,paperDetail,callBack),
                QuesExamPresenterSavePaperRecordDoSaveFail(this,callBack)
            )
        }
    }

    /**
     * Fills quesId only when it is still 0 and the first title has at least one question.
     */
    private fun setDefaultQuesId(detail: PaperDetail) {
        if (!detail.titleList.isNullOrEmpty() && detail.titleList.first()?.quesList?.isNotEmpty() == true) {
            if (paramHolder.quesId == 0) {
                paramHolder.quesId = detail.titleList[0].quesList[0].quesId
            }
        }
    }

    /**
     * Only type 100 or a course paper section outside EXAM_STATE 1 reads a stored record; all
     * other cases only set the default question. In the stored path the merge and the callback run
     * inside launch.
     */
    private fun readPaperRecord(data: PaperDetail, callBack: (PaperDetail) -> Unit) {
        // 目前仅试卷需要存储状态
        if (ExamType.EXAM_TYPE != 100 && !isCoursePaperSection()) {
            setDefaultQuesId(data)
            callBack(data)
            return
        }

        // 当目前为预览模式时，直接打开
        if (ExamState.EXAM_STATE == 1) {
            setDefaultQuesId(data)
            callBack(data)
            return
        }

        PaperRecordUtils.getPaperRecord(data) { model ->
            launch {
                syncCacheAndNetPaperDetail(data, model)
                callBack(data)
            }
        }

    }

    internal fun syncCacheAndNetPaperDetail(
        detail: PaperDetail, paperRecordModel: PaperRecordModel?
    ) {
        if (paperRecordModel != null) {
            // 有效paperDetail
            try {
                val cacheDetail = Gson().fromJson(
                    paperRecordModel.paperDetail, PaperDetail::class.java
                )
                syncCacheAndNetPaperDetail(detail, cacheDetail)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
            // The resume position is applied even when the stored JSON failed to parse.
            syncDefQuesIndex(detail, paperRecordModel)
        } else {
            // With no record, quesId is set to the first question unconditionally, unlike
            // setDefaultQuesId, which keeps a non-zero value.
            if (detail.titleList.isNotEmpty()) {
                val firstTitle = detail.titleList.first()
                if (firstTitle.quesList.isNotEmpty()) {
                    paramHolder.quesId = firstTitle.quesList.first().quesId
                }
            }
        }
    }

    // 按记录中最后作答的小题定位加载位置
    fun syncDefQuesIndex(
        detail: PaperDetail, paperRecordModel: PaperRecordModel
    ) {
        // cindex counts questions across all titles from 1, so its value minus one is the flat
        // question index. With titles of 2 and 3 questions, a match in the second question of the
        // second title gives cindex 4 and loadIndex 3.
        var cindex = 0
        mainLoop@ for (it in detail.titleList) {
            for (ques in it.quesList) {
                cindex++
                for (index in ques.answerList.indices) {
                    if (ques.answerList[index].quesId ==
                        paperRecordModel.lastAnswerId
                    ) {
                        lastQuesAnswer = ques.answerList[index]
                        paramHolder.loadIndex = cindex - 1
                        paramHolder.paperIndex = cindex - 1
                        paramHolder.quesId = ques.answerList[index].quesId
                        paramHolder.childIndex = index
                        // This skips only the rest of the current title; later titles are still
                        // searched, so a later match overwrites the position.
                        continue@mainLoop
                    }
                }
            }
        }
    }

    internal fun syncCacheAndNetPaperDetail(
        data: PaperDetail, cache: PaperDetail?
    ) {
        // The stored elapsed time carries over, or 0 without a cache.
        data.timeLong = cache?.timeLong ?: 0
        // Cached options are keyed by quesId; if a quesId repeats, the later option replaces the
        // earlier one.
        val cacheQuesMap = mutableMapOf<Int, QuesAnswer>()
        cache?.titleList?.forEach { title ->
            title.quesList.forEach { ques ->
                ques.answerList.forEach { option ->
                    cacheQuesMap[option.quesId] = option
                }
            }
        }
        data.titleList.forEach { title ->
            title.quesList.forEach { ques ->
                ques.answerList.forEach { option ->
                    val cache = cacheQuesMap[option.quesId]
                    // Only options found in the cache take the stored state; new options keep the
                    // server's state.
                    if (cache != null) {
                        option.syncFromCache(cache)
                    }
                }
            }
        }
    }

    /**
     * Counts options with an empty userSign; returns 0 when there is no paper or title list.
     */
    fun getUnSignCount(): Int {
        var count = 0
        paramHolder.paperDetail?.titleList?.forEach { title ->
            title.quesList.forEach { ques ->
                ques.answerList.forEach {
                    if (it.userSign.isEmpty()) {
                        count += 1
                    }
                }
            }
        }
        return count
    }

    /**
     * When logged in, checkPaperForSubmit decides between the two notifiers; when logged out, the
     * view is only told that login is required.
     */
    fun submitPaper() {
        if (SessionController.isLogin()) {
            paramHolder.checkPaperForSubmit({
                viewNotify(QuesExamPresenterSubmitPaperUnComplete(it))
            }, {
                viewNotify(QuesExamPresenterSubmitPaperCompleteAlert)
            })
        } else {
            viewNotify(QuesExamPresenterSubmitPaperLoginAlert)
        }
    }

    fun doSubmit(useLoading: Boolean = true) {
        if (paramHolder.paperDetail == null) {
            return
        }

        // The timer's used time is copied before upload, so the server receives the time as of
        // this call.
        paramHolder.paperDetail?.timeLong = TimerTextView.usedTime

        logD("======提交答题:${paramHolder.paperDetail?.sectionId}  and ${paramHolder.paperDetail?.storeType}")

        request({
            @Suppress("UNCHECKED_CAST")
            ApiClient.retrofit().submitPaper(paramHolder.paperDetail!!) as ComResp<PaperDetail>
        }, {

            // These two events are posted on every successful submit; the rest depend on the
            // returned storeType and on fromPlan.
            postEvent(BusEvent(BusEvent.EVENT_EXAM_STOP_TIME, null))
            postEvent(BusEvent(BusEvent.EVENT_REFRESH_QUES_BANK, it.data.subject))

            when (it.data.storeType) {
                AssemblyStoreType.DAILY_PRACTICE.type -> {
                    postEvent(BusEvent(BusEvent.EVENT_DAILY_EXAM_SUBMIT_SUCCESS, it.data.dailyPracticeId))
                }
                AssemblyStoreType.CLOCK_TRAIN.type -> {
                    val event = SectionExamResultEvent(it.data.sectionId.toString(),
                        it.data.history?.accuracy ?: "",
                        it.data.history?.correctCnt ?: 0,
                        it.data.totalQuesCount)
                    postEvent(BusEvent(BusEvent.EVENT_TRAIN_CLOCK_SUBMIT_SUCCESS, event))
                    postEvent(BusEvent(BusEvent.EVENT_WEB_BROWSER_RELOAD, null))
                }
                AssemblyStoreType.PREDICT_SCORE.type -> {
                    postEvent(BusEvent(BusEvent.EVENT_WEB_BROWSER_RELOAD, null))
                }
                AssemblyStoreType.COURSE.type -> {
                    val event = SectionExamResultEvent(it.data.sectionId.toString(),
                        it.data.history?.accuracy ?: "",
                        it.data.history?.correctCnt ?: 0,
                        it.data.history?.paperCnt ?: 0)
                    postEvent(BusEvent(BusEvent.EVENT_COURSE_PRACTICE_COMPLETE, event))
                }
            }

            if (paramHolder.fromPlan) {
                postEvent(BusEvent(BusEvent.EVENT_COURSE_PRACTICE_COMPLETE))
            }

            // Renumbers the returned paper. This local list shadows the property, so flatQuesList
            // on the presenter is unchanged. totalIndex continues from setIndex, which then grows
            // by childQuesCnt, or by 1 when that is 0 or less. For example, a single-option
            // question gets 1, then a question with childQuesCnt 3 gets 2, 3 and 4.
            val flatQuesList = mutableListOf<Ques>()
            var setIndex = 1

            for (title in it.data.titleList) {
                for (q in title.quesList) {
                    q.paperIndex = flatQuesList.size
                    q.answerMap = hashMapOf()
                    flatQuesList.add(q)

                    for (index in q.answerList.indices) {
                        q.answerList[index].childIndex = index
                        q.answerList[index].totalIndex = setIndex + index
                        q.answerList[index].paperIndex = flatQuesList.size - 1
                        q.answerMap[q.answerList[index].quesId] = q.answerList[index]
                        // For type 12, questions whose quesType is not 1 to 4 take subjectiveScore
                        // from the answer sheet entry of the parent question, or an empty string
                        // without one.
                        if (ExamType.EXAM_TYPE == 12 && q.quesType != 2 && q.quesType != 3 && q.quesType != 4 && q.quesType != 1) {
                            val answer = AnswerSheet.findAnswer(q.quesId)
                            q.answerList[index].subjectiveScore = answer?.subjectiveScore ?: ""
                        }
                    }
                    if (q.childQuesCnt <= 0) {
                        setIndex++
                    } else {
                        setIndex += q.childQuesCnt
                    }

                }
            }

            // delete paper record
            val paperRecordId =
                if (ExamType.EXAM_TYPE == 101) CommonUtils.knowExamPaperId(
                    paramHolder.subject, getSpecialKnowType()
                )
                else it.data.id

            // The record id matches the one used when saving: the derived id for type 101,
            // otherwise the returned paper's id. doSubmitDone runs only after the deletion
            // finishes.
            PaperRecordUtils.deletePaperRecordAndQuesMarks(
                paperRecordId, it.data.examId, it.data.examRoomId
            ) {
                SubmitSuccessAction(this,it).invoke()

            }

        }, { error: HttpError ->
            viewNotify(SubmitError(error))
        }, loading = useLoading)
    }

    /**
     * A knowId of "0" gives 999, anything else 888; the result only feeds
     * CommonUtils.knowExamPaperId.
     */
    private fun getSpecialKnowType(): Int =
        if (paramHolder.knowId == "0") 999 else 888

}

/*
 * Builds question display models from a PaperDetail and keeps its answers, drafts and text marks
 * in step with an AnswerCache and the locally stored paper record. init stores the detail, seeds
 * the cache, then handlePaperDetail merges any local record, numbers every answer and flattens the
 * titles into flatQuesList; generateModel turns that list into one model per question type. Draft
 * keys and mark JSON are loaded lazily into quesDraftMap and quesMarkMap and written out by
 * savePaperRecord, which first copies cached answers back into detail through syncPaperDetail.
 * Because detail is lateinit, init must run before any other member, and the suspend methods wrap
 * callback-style PaperRecordUtils calls in suspendCoroutine.
 */
package com.elrelio.logic.module.question_v2.utils

import com.bridato.flexiblerichtextview.marktext.SelectIndex
import com.google.gson.Gson
import com.elneren.common.ext.fetchFirst
import com.elneren.common.ext.isNotNull
import com.elneren.common.util.getListType
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.module.question_v2.model.AnswerCache
import com.elrelio.logic.module.question_v2.model.BigQuestionModel
import com.elrelio.logic.module.question_v2.model.ClozeQuesModel
import com.elrelio.logic.module.question_v2.model.MakeQuesMode
import com.elrelio.logic.module.question_v2.model.NO_CHILD_QUES_ID
import com.elrelio.logic.module.question_v2.model.QuesAnswerEntity
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBankParams
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.model.ResolveType
import com.elrelio.logic.module.question_v2.model.SingleChoiceQuesModel
import com.elrelio.logic.module.question_v2.model.SubjectivityQuesModel
import com.elrelio.logic.module.question_v2.model.WritingAICorrectionModel
import com.elrelio.logic.module.question_v2.model.isAICorrection
import com.elrelio.logic.module.question_v2.model.isChoiceQuesType
import com.elrelio.logic.module.question_v2.model.isClozeQuesType
import com.elrelio.logic.module.question_v2.model.isLogicReason
import com.elrelio.logic.module.question_v2.model.isReadQuesType
import com.elrelio.logic.module.question_v2.model.isSubjectivityQuesType
import com.elrelio.logic.sys.eventreport.umeng.MBA_Question
import com.elrelio.logic.sys.widget.DraftView
import com.elrelio.service_lib.api.bean.Option
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.Ques
import com.elrelio.service_lib.api.bean.QuesAnswer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * @Description: DefaultQuestionBankProcessor
 *  默认的题目数据处理器
 *  组卷配置:
 *  1.缓存是否走本地缓存数据, intentParams.enableCache
 */
internal class DefaultQuestionBankProcessor(
    private val intentParams: QuestionBankParams.BuildParams,
    private val quesStoreType: QuesStoreType,
) : QuestionBankProcessor {
    /**
     * Assigned in init and then changed in place by handlePaperDetail, fetchQuesList and the
     * update and sync methods; reading it before init throws, since it is lateinit.
     */
    lateinit var detail: PaperDetail
    /**
     * Adds one for each plain question and childQuesCnt for each parent question, computed in
     * handlePaperDetail and passed to every model as the paper size.
     */
    private var totalCount = 0
    /**
     * First counted in handlePaperDetail from detail's answers; unSignCount() later recounts it
     * from the cache.
     */
    private var unSignCount = 0
    /**
     * Obtained from AnswerCache.get() at construction. Lookups use (quesId, -1) for a whole
     * question and (quesId, childId) for a child answer.
     */
    private val answerCache: AnswerCache = AnswerCache.get()
    /**
     * Top-level questions in title order, holding the same Ques objects as detail.titleList, so
     * changes made through detail are seen here.
     */
    private val flatQuesList = mutableListOf<Ques>()

    /**
     * Maps quesId to a draft key; a present key means the lookup has already been done for that
     * question.
     */
    private var quesDraftMap = linkedMapOf<Int, String>()
    /**
     * Maps quesId to the mark string parsed as a JSON list of SelectIndex; an empty string records
     * that no stored mark was found.
     */
    private var quesMarkMap = linkedMapOf<Int, String>()
    /**
     * Maps each answer's quesId to its running totalIndex. getIndexMap hands out this same map, so
     * callers share it.
     */
    val quesIndexMap = linkedMapOf<Int, Int>()

    // 是否包含有PaperId
    private fun isPaperId(): Boolean = intentParams.paperId != "0" && intentParams.paperId.isNotEmpty()

    /**
     * The cache is initialised before handlePaperDetail because that step saves every question's
     * answers into it; correction examples skip initAnswerCache but still run handlePaperDetail.
     */
    override suspend fun init(detail: PaperDetail, lastAnswer: Int?) {
        this.detail = detail
        if (!intentParams.isCorrectionExample) {
            answerCache.initAnswerCache(lastAnswer, quesStoreType)
        }
        handlePaperDetail()
        // The start event is reported only outside resolve mode.
        if (!intentParams.fromResolve) {
            MBA_Question.reportQuesStart(detail)
        }
    }

    /**
     * Questions whose type matches no branch give null and are dropped by filterNotNull, so the
     * result can be shorter than flatQuesList.
     */
    override suspend fun generateModel(): List<QuestionModel> {
        val isResolve = intentParams.fromResolve
        return flatQuesList.mapIndexed { index, ques ->
            // 优先使用映射表中的题目序号
            val quesIndex = quesIndexMap[ques.quesId] ?: index
            val model: QuestionModel? = when {
                isChoiceQuesType(ques.quesType) -> {
                    // An empty paperId is passed to the model as 0.
                    SingleChoiceQuesModel(
                        quesIndex, totalCount, intentParams.paperId.ifEmpty { "0" }.toInt(), ques.quesId,
                        ques.quesType, isFoldResolve(ques.quesId),
                        isQuestionResolveState(ques, isResolve),
                        getQuesUseTimeLong(ques.quesId), ques.userCollect
                    ).apply {
                        // Error-reason data comes from the first answer only; an empty answerList
                        // gives null and false.
                        errorReasonList = ques.answerList.firstOrNull()?.errorReasonList
                        isSaveErrorReason = ques.answerList.firstOrNull()?.isSaveErrorReason ?: false
                    }
                }
                isSubjectivityQuesType(ques.quesType) -> {
                    fetchSubjectModel(isResolve, quesIndex, ques)
                }
                isReadQuesType(ques.quesType) || isLogicReason(ques.quesType) -> {
                    // Reading and logic-reasoning questions share BigQuestionModel, which is given
                    // true where the choice model gets isFoldResolve.
                    BigQuestionModel(
                        quesIndex, totalCount, intentParams.paperId.ifEmpty { "0" }.toInt(), ques.quesId,
                        ques.quesType, true, isResolve, getQuesUseTimeLong(ques.quesId), ques.userCollect
                    ).apply {
                        if (isReadQuesType(ques.quesType)) {
                            // fetchQuesMaker also caches the mark string in quesMarkMap as a side
                            // effect; fetchSelectIndexList is assigned only when takeIf lets the
                            // list through.
                            fetchQuesMaker(ques.quesId).takeIf { it.isNotEmpty() }?.let { list ->
                                fetchSelectIndexList = { list }
                            }
                        }
                        // Child questions are numbered from quesIndexMap, falling back to the
                        // parent's own index when a child id is absent.
                        onIndexOf = { childQuesId -> quesIndexMap[childQuesId] ?: quesIndex }
                    }
                }
                isClozeQuesType(ques.quesType) -> {
                    ClozeQuesModel(
                        quesIndex, totalCount, intentParams.paperId.ifEmpty { "0" }.toInt(), ques.quesId,
                        ques.quesType, true, isResolve, getQuesUseTimeLong(ques.quesId), ques.userCollect
                    ).apply {
                        onIndexOf = { childQuesId -> quesIndexMap[childQuesId] ?: quesIndex }
                    }
                }
                else -> {
                    null
                }
            }
            model
        }.filterNotNull()
    }

    /**
     * Reads the whole-question cache entry, so the child id is -1. The AI correction model is
     * chosen only in resolve mode when isAICorrection accepts the status, which defaults to 0 when
     * no entry exists.
     */
    private fun fetchSubjectModel(isResolve: Boolean, quesIndex: Int, ques: Ques): QuestionModel {
        val answerEntity = answerCache.find(ques.quesId, NO_CHILD_QUES_ID)
        val subjectivePgStatus = answerEntity?.subjectivePgStatus ?: 0
        return if (isResolve && isAICorrection(subjectivePgStatus)) {
            WritingAICorrectionModel(
                quesIndex, totalCount, intentParams.paperId.ifEmpty { "0" }.toInt(), ques.quesId,
                ques.quesType, isFoldResolve(ques.quesId), true,
                getQuesUseTimeLong(ques.quesId), ques.userCollect, isHistoryId = intentParams.historyId,
                aICorrectionStatus = subjectivePgStatus
            )
        } else {
            // Answer image lists and the correction route come from the first answer through
            // fetchFirst.
            SubjectivityQuesModel(
                quesIndex, totalCount, intentParams.paperId.ifEmpty { "0" }.toInt(),
                ques.quesId, ques.quesType, isFoldResolve(ques.quesId), isResolve,
                getQuesUseTimeLong(ques.quesId), ques.userCollect, routerPathExample = ques.routerPathExample,
                subjectiveTipMsg = ques.subjectiveTipMsg, routerSubjectivePg = ques.answerList.fetchFirst()?.routerSubjectivePg,
                remoteOCRPath = ques.answerList.fetchFirst()?.userSignImgList,
                localOCRPath = ques.answerList.fetchFirst()?.localImgList, showKeepPracticing = intentParams.showKeepPracticing,
                isSingleSubjective = isSingleSubjective()
            )
        }
    }

    override fun totalCount(): Int = totalCount

    /**
     * Recounts from every cache entry on each call, so the value tracks answers given after init.
     */
    override fun unSignCount(): Int {
        getUnSignQuesCount()
        return unSignCount
    }

    override val indexMap: Map<Int, Int> get() = quesIndexMap

    /**
     * Returns true at the first sign of progress, checked in this order: recommend-train papers, a
     * last answer, any excluded signs or doubt flag, an existing draft, or a non-trivial mark.
     */
    override fun shouldSaveRecord(): Boolean {
        if (quesStoreType == QuesStoreType.STORE_TYPE_RECOMMEND_TRAIN) { // 推荐组卷训练
            return true
        }
        // 如果有提交记录, 则保存数据
        if (answerCache.findLastAnswer() != null) {
            return true
        }
        answerCache.findAll().forEach {
            if (!it.excludeSigns.isNullOrEmpty() || it.doubt) {
                return true
            }
        }
        if (quesDraftMap.isNotEmpty()) {
            quesDraftMap.entries.forEach {
                // A draft key counts only when the draft DraftView.getDraft gives for it exists.
                if (it.value.isNotEmpty() && DraftView.getDraft(it.value).exists()) {
                    return true
                }
            }
        }
        if (quesMarkMap.isNotEmpty()) {
            quesMarkMap.entries.forEach {
                // Mark strings are JSON lists, so one of two characters or fewer, such as "[]",
                // holds no marks.
                if (it.value.isNotEmpty() && it.value.length > 2) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Written straight into detail and kept with the next saved record.
     */
    override fun updatePaperTime(timeLong: Int) {
        detail.timeLong = timeLong
    }

    override fun updateSubjectivePgFlag(flag: Int) {
        detail.subjectivePgFlag = flag
    }

    /**
     * Changes every matching question in detail. flatQuesList holds the same objects, so models
     * built later see the new flag.
     */
    override suspend fun updateCollect(quesId: Int, flag: Boolean) {
        detail.titleList.forEach { title ->
            title.quesList.forEach {
                if (it.quesId == quesId) it.userCollect = flag
            }
        }
    }

    /**
     * Matching a top-level id gives (quesId, -1), and matching an answer id gives (parentId,
     * childId). The first match in flat order wins, and null means the last answer is absent or
     * matches nothing.
     */
    override fun lastTimeQuesId(): Pair<Int, Int>? {
        flatQuesList.forEach { ques ->
            if (ques.quesId == answerCache.findLastAnswer()) {
                return Pair(ques.quesId, NO_CHILD_QUES_ID)
            } else {
                ques.answerList.forEach {
                    if (it.quesId == answerCache.findLastAnswer()) {
                        return Pair(ques.quesId, it.quesId)
                    }
                }
            }
        }
        return null
    }

    /**
     * Removing before putting moves the key to the end of the LinkedHashMap's insertion order, so
     * the newest mark is iterated last.
     */
    override fun saveMaker(quesId: Int, textMark: String) {
        quesMarkMap.remove(quesId)
        quesMarkMap[quesId] = textMark
    }

    /**
     * Only answers of subjective questions are touched; passing null lists clears the stored
     * paths.
     */
    override fun savePhotoPath(quesId: Int, remoteOCRPath: List<String>?, localOCRPath: List<String>?) {
        detail.titleList.forEach { title ->
            title.quesList.forEach { ques ->
                if (isSubjectivityQuesType(ques.quesType)) {
                    ques.answerList.forEach { answer ->
                        if (answer.quesId == quesId) {
                            answer.userSignImgList = remoteOCRPath
                            answer.localImgList = localOCRPath
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads subjectivePgStatus from detail's answers rather than the cache, and the first answer
     * with a matching id decides.
     */
    override fun useAICorrection(quesId: Int): Boolean {
        flatQuesList.forEach { ques ->
            ques.answerList.forEach { answer ->
                if (answer.quesId == quesId) {
                    return answer.subjectivePgStatus != 0
                }
            }
        }
        return false
    }

    /**
     * Fills both maps for every top-level question; entries that already exist are left as they
     * are.
     */
    override suspend fun refreshQuesDraftsAndMarks() {
        flatQuesList.forEach {
            fetchQuesDraft(it.quesId)
            fetchQuesMaker(it.quesId)
        }
    }

    /**
     * Returns a cached key at once. Otherwise it takes the stored record's draft, or builds
     * "paperId_quesId", e.g. paper 12 and question 345 give "12_345".
     */
    override suspend fun fetchQuesDraft(quesId: Int): String {
        if (quesDraftMap[quesId].isNotNull()) {
            return quesDraftMap[quesId]!!
        }
        quesDraftMap[quesId] = ""
        val markList = PaperRecordUtils.getQuesMark(detail, quesId)
        if (!markList.isNullOrEmpty()) {
            quesDraftMap[quesId] = markList.first().draft
        } else {
            quesDraftMap[quesId] = "${detail.id}_$quesId"
        }
        return quesDraftMap[quesId]!!
    }

    /**
     * A cached empty string makes Gson return null, which becomes an empty list, so a question
     * without marks is looked up in the record only once.
     */
    private suspend fun fetchQuesMaker(quesId: Int): List<SelectIndex> {
        if (quesMarkMap[quesId] != null) {
            return Gson().fromJson(quesMarkMap[quesId], getListType(SelectIndex::class.java))
                ?: mutableListOf()
        } else {
            val markList = PaperRecordUtils.getQuesMark(detail, quesId)
            return if (!markList.isNullOrEmpty()) {
                quesMarkMap[quesId] = markList.first().textMark
                Gson().fromJson<List<SelectIndex>>(markList.first().textMark, getListType(SelectIndex::class.java))
            } else {
                // Storing an empty string keeps later calls from going back to the record.
                quesMarkMap[quesId] = ""
                null
            }
                ?: mutableListOf()
        }
    }

    /**
     * Copies cached answers into detail before returning it, so callers get the current state.
     */
    override suspend fun fetchNowDetail(): PaperDetail {
        syncPaperDetail()
        return detail
    }

    /**
     * Stamps the save time in epoch seconds. Parent questions copy each child's cache entry, while
     * every answer of a plain question gets the single (quesId, -1) entry.
     */
    private fun syncPaperDetail() {
        detail.lastRecordSaveTime = System.currentTimeMillis() / 1000
        detail.studyConditionWeekFeebleId = intentParams.studyConditionWeekFeebleId
        detail.titleList.forEach { title ->
            title.quesList.forEach { ques ->
                if (ques.childQuesCnt > 0) {
                    ques.answerList.forEach { answer ->
                        answerCache.find(ques.quesId, answer.quesId)?.let {
                            updateAnswer(answer, it)
                        }
                    }
                } else {
                    ques.answerList.forEach { answer ->
                        answerCache.find(ques.quesId, NO_CHILD_QUES_ID)?.let {
                            updateAnswer(answer, it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Knowledge and random-practice papers delete their old record and marks first and save inside
     * the success callback; all other types save directly. Success always resumes with 0.
     */
    override suspend fun savePaperRecord(): Int {
        return suspendCoroutine {
            syncPaperDetail()
            if (quesStoreType == QuesStoreType.STORE_TYPE_KNOW) {
                PaperRecordUtils.deleteKnowledgePaperRecordAndQuesMarks(
                    detail.subject,
                    detail.id,
                    callback = {
                        doSavePaperRecord(it)
                    })
                // Returning here stops the direct save below from running as well and resuming the
                // continuation twice.
                return@suspendCoroutine
            } else if (quesStoreType == QuesStoreType.STORE_TYPE_RANDOM_PRACTICE) {
                PaperRecordUtils.deleteRandomPracticePaperRecordAndQuesMarks(
                    detail.subject,
                    detail.id,
                    callback = {
                        doSavePaperRecord(it)
                    })
                return@suspendCoroutine
            }
            doSavePaperRecord(it)
        }
    }

    /**
     * A missing last answer is saved as id 0, and an id absent from quesIndexMap as index 0. Any
     * save error resumes with a RuntimeException.
     */
    private fun doSavePaperRecord(it: Continuation<Int>) {
        val lastQuesId = answerCache.findLastAnswer()
        val finalLastQuesId = lastQuesId ?: 0
        val lastQuesIndex = quesIndexMap[finalLastQuesId] ?: 0
        when {
            quesStoreType == QuesStoreType.STORE_TYPE_KNOW
                    || quesStoreType == QuesStoreType.STORE_TYPE_RANDOM_PRACTICE -> {
                PaperRecordUtils.saveKnowledgeAndRandomPracticePaperRecord(
                    detail,
                    finalLastQuesId,
                    lastQuesIndex,
                    quesStoreType.type,
                    quesDraftMap,
                    quesMarkMap,
                    success = {
                        it.resume(0)
                    },
                    failure = {
                        it.resumeWithException(RuntimeException())
                    }
                )
            }
            // AI test exams save through savePaperRecordByQuesStoreType using their fixed type.
            quesStoreType == QuesStoreType.STORE_TYPE_AI_ST_TEST_EXAM -> {
                PaperRecordUtils.savePaperRecordByQuesStoreType(
                    detail,
                    finalLastQuesId,
                    lastQuesIndex,
                    QuesStoreType.STORE_TYPE_AI_ST_TEST_EXAM.type,
                    quesDraftMap,
                    quesMarkMap,
                    success = {
                        it.resume(0)
                    },
                    failure = {
                        it.resumeWithException(RuntimeException())
                    }
                )
            }
            // AI practice with a knowSpecialId takes the knowledge path; without one it falls to
            // the general save below.
            quesStoreType == QuesStoreType.STORE_TYPE_AI_ST_QUES && intentParams.knowSpecialId.isNotEmpty() -> {
                PaperRecordUtils.saveKnowledgeAndRandomPracticePaperRecord(
                    detail,
                    finalLastQuesId,
                    lastQuesIndex,
                    quesStoreType.type,
                    quesDraftMap,
                    quesMarkMap,
                    success = {
                        it.resume(0)
                    },
                    failure = {
                        it.resumeWithException(RuntimeException())
                    }
                )
            }
            else -> {
                PaperRecordUtils.savePaperRecordAndQuesMark(
                    detail,
                    finalLastQuesId,
                    lastQuesIndex,
                    quesStoreType.type,
                    quesDraftMap,
                    quesMarkMap,
                    success = {
                        it.resume(0)
                    },
                    failure = {
                        it.resumeWithException(RuntimeException())
                    }
                )
            }
        }
    }

    /**
     * Knowledge, recommend-train and AI practice papers keep no record and resume with false;
     * every other type deletes its record and marks and resumes with true on success.
     */
    override suspend fun clearPaperRecord(): Boolean {
        return suspendCoroutine {
            when {
                // 如果是 知识点或者推荐组卷的训练 或者 AI 刷题 一旦退出则不保存任何数据
                quesStoreType == QuesStoreType.STORE_TYPE_KNOW || quesStoreType == QuesStoreType.STORE_TYPE_RECOMMEND_TRAIN
                        || quesStoreType == QuesStoreType.STORE_TYPE_AI_ST_QUES -> {
                    // 如果是试题,则走判断的流程,通过有无PaperId, 来决定是否删除
                    if (quesStoreType == QuesStoreType.STORE_TYPE_AI_ST_QUES && isPaperId()) {
                        // Subjective photos are removed only for AI practice that has a real paper
                        // id.
                        flatQuesList.forEach { ques ->
                            deleteSubjectivePhoto(ques.subject, ques.quesId)
                        }
                    }
                    it.resume(false)
                }
                else -> {
                    // Search practice also deletes each question's subjective photos before the
                    // record is deleted.
                    if (quesStoreType == QuesStoreType.STORE_TYPE_SEARCH_PRACTICE) { // 搜题练手清除图片
                        flatQuesList.forEach { ques ->
                            deleteSubjectivePhoto(ques.subject, ques.quesId)
                        }
                    }
                    PaperRecordUtils.deletePaperRecordAndQuesMarks(
                        detail.id,
                        detail.examId,
                        detail.examRoomId,
                        callback = {
                            it.resume(true)
                        }
                    )
                }
            }
        }
    }

    /**
     * Counts cache entries with an empty userSign. Predict-score papers also set
     * detail.subjectiveScore to the sum of each answer's subjectiveScore, e.g. answers "5" and ""
     * give 5.
     */
    override suspend fun checkPaperForSubmit(): Int {
        return suspendCoroutine {
            var unFinishedCount = 0
            if (detail.storeType == QuesStoreType.STORE_TYPE_PREDICT_SCORE.type) {
                detail.subjectiveScore = 0
            }
            detail.titleList.forEach { title ->
                title.quesList.forEach { ques ->
                    val answerEntities = answerCache.findList(ques.quesId).filter { answer -> answer.userSign.isEmpty() }
                    unFinishedCount += answerEntities.size
                    // 统计当前的试卷分数
                    if (detail.storeType == QuesStoreType.STORE_TYPE_PREDICT_SCORE.type) {
                        var subjectiveScoreCount = detail.subjectiveScore
                        ques.answerList.forEach { answer ->
                            var mingScore = if (!answer.subjectiveScore.isNullOrEmpty()) answer.subjectiveScore?.toInt()!! else 0
                            subjectiveScoreCount += mingScore
                        }
                        detail.subjectiveScore = subjectiveScoreCount
                    }
                }
            }
            it.resume(unFinishedCount)
        }
    }

    /**
     * Counts cache entries that hold a userSign, the complement of checkPaperForSubmit.
     */
    override suspend fun checkSubmitQuesCount(): Int {
        return suspendCoroutine {
            var finishedCount = 0
            detail.titleList.forEach { title ->
                title.quesList.forEach { ques ->
                    val answerEntities = answerCache.findList(ques.quesId).filter { answer -> answer.userSign.isNotEmpty() }
                    finishedCount += answerEntities.size
                }
            }
            it.resume(finishedCount)
        }
    }

    /**
     * Compares the number of answers of all top-level questions with answered cache entries,
     * e.g. ten single-answer questions with ten answers give true.
     */
    override suspend fun isFinishedAllAnswer(): Boolean {
        val totalCount = flatQuesList.sumOf { it.answerList.size }
        val finishedCount = checkSubmitQuesCount()
        return totalCount == finishedCount
    }

    /**
     * A paper without subjective questions passes at once; otherwise one subjective question with
     * a cached userSign is enough.
     */
    override fun checkSubjectiveIsAnswer(): Boolean {
        if (detail.subjectiveCnt > 0) {
            flatQuesList.forEach {
                if (isSubjectivityQuesType(it.quesType)) {
                    val entity = answerCache.find(it.quesId, NO_CHILD_QUES_ID)
                    if (!entity?.userSign.isNullOrEmpty()) {
                        return true
                    }
                }
            }
            return false
        }
        return true
    }

    /**
     * True only for a paper with id 0 that holds exactly one question of subjective type.
     */
    override fun isSingleSubjective(): Boolean = detail.id == 0 && flatQuesList.size == 1 && isSubjectivityQuesType(flatQuesList[0].quesType)

    override fun fetchPaperName(): String = detail.paperName

    /**
     * Every answer with this id receives the same list instance.
     */
    override fun syncOptionList(quesId: Int, optionList: MutableList<Option>) {
        detail.titleList.forEach { title ->
            title.quesList.forEach { ques ->
                ques.answerList.forEach { answer ->
                    if (answer.quesId == quesId) {
                        answer.optionList = optionList
                    }
                }
            }
        }
    }

    /**
     * Returns the first matching answer's list, or null when no answer has the id.
     */
    override fun fetchOptionList(quesId: Int): List<Option>? {
        detail.titleList.forEach { title ->
            title.quesList.forEach { ques ->
                ques.answerList.forEach { answer ->
                    if (answer.quesId == quesId) {
                        return answer.optionList
                    }
                }
            }
        }
        return null
    }

    /**
     * 获取题目的答题时间
     */
    private fun getQuesUseTimeLong(quesId: Int): Int {
        // Reads the whole-question entry, giving 0 seconds when the question has none.
        val answerEntity = answerCache.find(quesId, NO_CHILD_QUES_ID)
        return answerEntity?.timeLong ?: 0
    }

    /**
     * The cache's unfoldAnswer flag is copied into foldResolve.
     */
    private fun updateAnswer(answer: QuesAnswer, entity: QuesAnswerEntity) {
        answer.userSign = entity.userSign
        answer.excludeSigns = entity.excludeSigns
        answer.doubt = entity.doubt
        answer.timeLong = entity.timeLong
        answer.foldResolve = entity.unfoldAnswer
    }

    // 计算未作答的个数
    private fun getUnSignQuesCount() {
        // Counts every cache entry, children included, whose userSign is empty.
        unSignCount = answerCache.findAll().count { it.userSign.isEmpty() }
    }

    /**
     * 处理总试题
     *
     * @param hasCacheDetail suspend function 的试卷信息, 用于获取本地缓存数据
     */
    suspend fun handlePaperDetail(
        hasCacheDetail: suspend () -> PaperDetail? =
            { ifPaperIdNeedSyncLocalRecord() }
    ) {
        // Counters, index map and flat list are reset, so calling this again rebuilds everything
        // from detail.
        var quesIndex = 0
        unSignCount = 0
        quesIndexMap.clear()
        flatQuesList.clear()
        // 处理当前的列表的数据信息
        val map = linkedMapOf<Int, QuesAnswer>()
        // Answers from the local record are keyed by answer id, and the record's elapsed time
        // replaces detail's.
        hasCacheDetail()?.let {
            detail.timeLong = it.timeLong // 获取计时的时间
            for (title in it.titleList) {
                for (ques in title.quesList) {
                    for (answer in ques.answerList) {
                        map[answer.quesId] = answer
                    }
                }
            }
        }
        val hasMap = map.isNotEmpty()
        for (title in detail.titleList) {
            for (ques in title.quesList) {
                for ((answerIndex, answer) in ques.answerList.withIndex()) {
                    if (hasMap) {
                        map[answer.quesId]?.let {
                            answer.syncFromCache(it) // 同步答案
                        }
                    }
                    // For example, a plain question takes index 0; a next question with three
                    // children gives answers 1, 2 and 3, and the one after starts at 4.
                    answer.totalIndex = quesIndex + answerIndex
                    answer.parentQuesId = ques.quesId
                    // Answers start folded only when resolving the wrong-question book.
                    answer.foldResolve = intentParams.fromResolve
                            && quesStoreType == QuesStoreType.STORE_TYPE_MINE_WRONG // 默认是错题本需要折叠
                    quesIndexMap[answer.quesId] = answer.totalIndex
                    if (answer.userSign.isEmpty()) {
                        unSignCount += 1
                    }
                }
                // Each question's answers go into the cache here, which is why init must set up
                // the cache before this runs.
                answerCache.save(ques.quesId, ques.answerList)
                // A childQuesCnt of zero or less counts as one numbered question.
                if (ques.childQuesCnt <= 0) {
                    quesIndex += 1
                } else {
                    quesIndex += ques.childQuesCnt
                }
            }
        }
        totalCount = quesIndex
        // 合并试卷
        fetchQuesList()
        // Drafts and marks are reloaded only when a local record supplied answers.
        if (hasMap) {
            refreshQuesDraftsAndMarks()
        }
    }

    /**
     * 是否开启需要同步本地的缓存数据
     * @return 本地缓存的试卷数据, 没有本地缓存数据时为 null
     */
    suspend fun ifPaperIdNeedSyncLocalRecord(): PaperDetail? {
        // Reads the local record only when enableCache is false, a real paper id exists and the
        // paper is not AI practice; otherwise it resumes with null.
        return suspendCoroutine {
            val localSync = !intentParams.enableCache
                    && isPaperId()
                    && QuesStoreType.STORE_TYPE_AI_ST_QUES != quesStoreType
            if (localSync) {
                PaperRecordUtils.getPaperRecord(detail) { record ->
                    it.resume(record?.paperDetail?.let { json -> Gson().fromJson(json, PaperDetail::class.java) })
                }
                // Returning here keeps the null resume below from running after the callback
                // resumes.
                return@suspendCoroutine
            }
            it.resume(null)
        }
    }


    /**
     * 是否已回答的解析状态
     */
    private fun isQuestionResolveState(ques: Ques, fromResolve: Boolean): Boolean {
        // Group papers are never shown as answered unless opened from resolve.
        if (fromResolve) { // 从解析进入, 则直接返回true, 解析状态
            return true
        }
        // 班级或者组排卷不做回答
        if (MakeQuesMode.isGroupPaper(detail.examWay)) {
            return false
        }
        return isUserAnswer(ques)
    }

    // 是否有回答状态
    private fun isUserAnswer(ques: Ques): Boolean {
        // Only the first answer decides whether the question counts as answered.
        if (ques.answerList.isEmpty()) {
            return false
        }
        return ques.answerList.first().userSign.isNotEmpty()
    }

    // 遍历试卷的所有数据,合并数据集合到一起,统一index值
    private fun fetchQuesList() {
        // 这里处理错题本的逻辑处理, 从后往前, 视为删除
        flatQuesList.clear()
        val isResolve = intentParams.fromResolve
        // In wrong-answer resolve mode, a question is kept only if some answer has a userSign that
        // differs from sign. Walking backwards keeps the removeAt indices still to visit valid,
        // and the removal changes detail itself.
        if (isResolve && intentParams.resolveType == ResolveType.WRONG_RESOLVE) { // 错题解析, 只显示错题
            for (titleIndex in detail.titleList.size - 1 downTo 0) {
                for (quesIndex in detail.titleList[titleIndex].quesList.size - 1 downTo 0) {
                    var canRemove = false
                    detail.titleList[titleIndex].quesList[quesIndex].answerList.forEach {
                        if (it.userSign.isNotEmpty() && it.userSign != it.sign) {
                            canRemove = true
                        }
                    }
                    if (!canRemove) {
                        (detail.titleList[titleIndex].quesList as MutableList).removeAt(quesIndex)
                    }
                }
                // A title left with no questions is removed too, still walking backwards.
                if (detail.titleList[titleIndex].quesList.isEmpty()) { // 大题为空从后往前移除
                    (detail.titleList as MutableList).removeAt(titleIndex)
                }
            }
        }
        // Questions are flattened in title order, the same order used when numbering answers.
        detail.titleList.forEach {
            it.quesList.forEach { q ->
                flatQuesList.add(q)
            }
        }
    }

    /**
     * Reads unfoldAnswer from the cache entry, giving false when the entry is missing.
     */
    private fun isFoldResolve(quesId: Int, quesChildId: Int = NO_CHILD_QUES_ID): Boolean {
        val entity = answerCache.find(quesId, quesChildId)
        return entity?.unfoldAnswer ?: false
    }
}

/*
 * Acts as the non-UI helper of QuestionBankViewModel: it takes the build params, picks a
 * QuestionBankProcessor, loads a paper from a local record or through the presenter's network
 * calls, and turns it into the page list of QuestionModel. After that it serves per-question
 * loads, answer and doubt changes, collect and share state, AI correction polling, timing and
 * submission. setQuestionBank must run before loadQuestionBank or restoreQuestionBank, because
 * params is lateinit and the processor is built from it. Results go back three ways: per question
 * id through viewModel.postQuestionValue, one-off UI effects through sendEffect, and page-level
 * events through callBack. questionList, quesProcessors, quesChildList and aiCorrectionInfoList
 * are shared by coroutines on both the IO and main dispatchers of viewModelScope.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import android.os.Build

import androidx.lifecycle.viewModelScope

import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.isNotNull
import com.elneren.common.ext.second2Time
import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.logic.module.question.utils.PaperRecordUtils
import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.model.MakeQuesMode
import com.elrelio.logic.module.question_v2.model.NO_CHILD_QUES_ID
import com.elrelio.logic.module.question_v2.model.QuesOptionEntity
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBankParams
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.model.ResolveType
import com.elrelio.logic.module.question_v2.model.WritingAICorrectionModel
import com.elrelio.logic.module.question_v2.model.isChoiceQuesType
import com.elrelio.logic.module.question_v2.model.isEnglishSubjectivity
import com.elrelio.logic.module.question_v2.utils.QuestionBankProcessor
import com.elrelio.logic.module.question_v2.utils.QuestionProcessor
import com.elrelio.logic.module.question_v2.utils.SyncResult
import com.elrelio.logic.module.question_v2.utils.amendQuesId
import com.elrelio.logic.module.question_v2.utils.default
import com.elrelio.logic.module.question_v2.utils.isChildId
import com.elrelio.logic.sys.eventreport.umeng.MBA_Question
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.printInfoLog
import com.elrelio.service_lib.api.bean.AICorrectionCount
import com.elrelio.service_lib.api.bean.LoginLaterExtData
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.QuestionCommentBean
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean

import java.util.concurrent.ConcurrentHashMap

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/*
 *    Desc 题库ViewModel，帮助QuestionBankViewModel处理不影响UI的业务
 *        BuildParams -> QuestionBank 业务管理
 *        presenter -> 业务管理后的接口数据处理
 */
class QuesBankProxyViewModel(
    internal val viewModel: QuestionBankViewModel,
    internal val callBack: QuesBankProxyCallBack
) {

    /**
     * Assigned only by setQuestionBank. Reading it earlier throws
     * UninitializedPropertyAccessException, which is why the public getters below and
     * checkParamsInitialized test isInitialized first.
     */
    internal lateinit var params: QuestionBankParams.BuildParams
    /**
     * Created in loadQuestionBank. restoreQuestionBank uses its initialization state to choose
     * between a full load and a rebuild of the page list.
     */
    internal lateinit var quesBankProcessor: QuestionBankProcessor
    /**
     * Replaced on every load and restore. All network requests, including syncData and
     * onlinePaperDetail, run as extension blocks on this instance.
     */
    lateinit var presenter: QuestionBankPresenter //数据代理
    /**
     * Becomes true only after a cached record has been applied in onLocalPaperDetail. The online
     * path never sets it.
     */
    var loadDataSuccess = false
        internal set
    /**
     * Falls back to an empty string and false so callers can read these before setQuestionBank
     * without crashing.
     */
    val sourceName get() = if (::params.isInitialized) params.fromSource else ""
    val isFromResolve get() = if (::params.isInitialized) params.fromResolve else false
    var subject: Int = 0
        internal set
    /**
     * Passed to the AI correction count request. This class never changes it from 0.
     */
    internal var sectionId = 0L
    var paperId = 0
        internal set
    var isSingleSubjective = false
        internal set
    var quesStoreType: QuesStoreType = QuesStoreType.STORE_TYPE_UNKNOWN
        internal set
    /**
     * Per-question processors, looked up by the parent question id. Every handler treats a missing
     * entry as a no-op.
     */
    internal var quesProcessors = ConcurrentHashMap<Int, QuestionProcessor>()
    /**
     * Top-level page models in display order, so a pager index maps straight to a list position.
     * It is always rebuilt with clear plus addAll, so references to the list stay valid.
     */
    internal val questionList = ArrayList<QuestionModel>()
    /**
     * Child models keyed by parent question id. findChildModel and the GroupPaper advance logic
     * read it.
     */
    internal val quesChildList = ConcurrentHashMap<Int, List<QuestionModel>>()
    /**
     * When greater than zero, the AI correction count is fetched after the page list is built, and
     * fetchSubmitStatus returns 3 outside resolve mode.
     */
    var subjectiveCount: Int = 0
        internal set
    /**
     * At most one polling job exists at a time, because loopSelectCorrectionResult cancels the
     * previous job before launching a new one.
     */
    internal var aiCorrectionJob: Job? = null
    /**
     * Maps each question to its submitted answer and the latest correction result, which stays
     * null until the first poll succeeds. toggleAICorrection uses these entries to decide whether
     * polling can resume.
     */
    internal val aiCorrectionInfoList = ConcurrentHashMap<Int, Pair<SubjectiveSubmitAnswerBean, SubjectiveBaseCorrectionBean?>>()
    /**
     * restoreQuestionBank compares each rebuilt item's id against this value to ask the UI to
     * scroll the parent to its last child.
     */
    internal var assignChildQuesId: Int = NO_CHILD_QUES_ID
    /**
     * Taken from remainCnt of the count response. doSubmit reads it to decide whether to warn
     * before submitting, and each correction result is rendered with it.
     */
    var aiSurplusCount: Int = 0
        internal set
    internal var jumpAbnormalRoute = ""

    var resolveType = ResolveType.ALL_RESOLVE
        internal set
    /**
     * Elapsed answering count, raised by one per updateExamQuesTime call. It is narrowed to Int
     * when written into the paper on exit or submit.
     */
    internal var totalMakeQuesTime = 0L
    var makeQuesMode: MakeQuesMode = MakeQuesMode.FastQuestion
        internal set
    /**
     * Latches to true once the suggested time is exceeded and is never reset here, so the timer
     * stays red from then on.
     */
    internal var isMakeQuestionTimeOut = false
    var isCorrectionExample = false
        internal set

    /**
     * True only when params exist and paperId is neither empty nor "0". For example, "" and "0"
     * both give false, while "123" gives true.
     */
    internal fun isPaperId(): Boolean {
        return ::params.isInitialized && params.paperId != "0" && params.paperId.isNotEmpty()
    }

    fun checkParamsInitialized(): Boolean {
        return ::params.isInitialized
    }

    /**
     * Copies the store type, subject, resolve type and example flag out of params. It must precede
     * every method that touches params or quesBankProcessor.
     */
    fun setQuestionBank(params: QuestionBankParams.BuildParams) {
        quesStoreType = params.examType
        this.params = params
        subject = params.subject
        resolveType = params.resolveType
        isCorrectionExample = params.isCorrectionExample
    }

    /**
     * Builds the processor for the current params and store type, then takes exactly one of two
     * paths, since the two checks are complementary. The cache path itself falls back to
     * fetchOnlinePaper when no local record exists.
     */
    fun loadQuestionBank(presenter: QuestionBankPresenter) {
        this.presenter = presenter
        quesBankProcessor = QuestionBankProcessor.default(
            params,
            quesStoreType
        )
        if (params.enableCache) {
            onLocalPaperDetail()
        }
        if (!params.enableCache) {
            fetchOnlinePaper()
        }
    }

    /**
     * Without a processor it performs a full load, otherwise it rebuilds the pages from the processor
     * without refetching (restoreQuestionBankFlow).
     */
    fun restoreQuestionBank(presenter: QuestionBankPresenter) {
        this.presenter = presenter
        viewModel.viewModelScope.launch {
            //restart menu restore
            if (!::quesBankProcessor.isInitialized) {
                loadQuestionBank(presenter)
            } else {
                restoreQuestionBankFlow()
            }
        }
    }

    /**
     * A null or INIT cache loads the question on IO (loadQuestionFlow). Any other cached state is
     * reused, reconciled with the user's recorded answer through updateCacheStateByUserSign with child
     * id -1, or posted unchanged when no processor exists.
     */
    fun loadQuestion(quesId: Int, paperId: Int, cache: QuestionState?) {
        if (cache == null || cache is QuestionState.INIT) {
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                loadQuestionFlow(quesId, paperId)
            }
        } else {
            val processor = quesProcessors[quesId]
            processor?.let {
                val updateQuesState = it.updateCacheStateByUserSign(cache, quesId, NO_CHILD_QUES_ID)
                viewModel.postQuestionValue(
                    quesId,
                    updateQuesState
                )
            } ?: run {
                viewModel.postQuestionValue(
                    quesId,
                    cache
                )
            }
        }
    }

    /**
     * Saves the reasons through the presenter (saveQuesErrorReasonFlow), which tells the UI once saved.
     */
    fun saveQuesErrorReason(quesId: Int, errorReasonIds: List<Int>) {
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            saveQuesErrorReasonFlow(quesId, errorReasonIds)
        }
    }

    /**
     * A cached child state is reposted; otherwise the parent's processor builds it
     * (loadChildQuestionFlow).
     */
    fun loadChildQuestion(parentId: Int, quesId: Int, cache: QuestionState?) =
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            loadChildQuestionFlow(cache, quesId, parentId)
        }

    /**
     * A cached correction is reposted; otherwise the submitted answer and the correction are
     * requested and polling starts while no result exists (loadAICorrectionResultFlow).
     */
    fun loadAICorrectionResult(historyId: Int, quesId: Int, cache: QuestionState?) =
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            loadAICorrectionResultFlow(cache, quesId, historyId)
        }

    /**
     * Polls the correction result every 3 s on IO until it arrives or the job is cancelled
     * (loopSelectCorrectionResultFlow).
     */
    internal fun loopSelectCorrectionResult(
        historyId: Int,
        quesId: Int,
        info: SubjectiveSubmitAnswerBean
    ) {
        // Cancelling first keeps two loops from posting interleaved results for different
        // questions.
        aiCorrectionJob?.cancel()
        aiCorrectionJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
            loopSelectCorrectionResultFlow(this, quesId, info, historyId)
        }
    }

    /**
     * Stopping only cancels the job. Resuming acts only for questions with a recorded answer, and
     * restarts polling when no result has arrived yet or the last status is 1. A finished
     * correction, any other status, is left alone.
     */
    fun toggleAICorrection(isStop: Boolean, historyId: Int, quesId: Int) {
        if (isStop) {
            aiCorrectionJob?.cancel()
        } else {
            if (aiCorrectionInfoList.containsKey(quesId)) {
                when {
                    aiCorrectionInfoList[quesId] == null -> {
                        loadAICorrectionResult(historyId, quesId, null)
                    }
                    aiCorrectionInfoList[quesId]?.second == null || aiCorrectionInfoList[quesId]?.second!!.pigaiStatus == 1 -> {
                        loopSelectCorrectionResult(
                            historyId,
                            quesId,
                            aiCorrectionInfoList[quesId]!!.first
                        )
                    }
                }
            }
        }
    }

    /**
     * Sends the exit alert, with the save tip when the record should be saved (checkUnfinishedQuesFlow).
     */
    fun checkUnfinishedQues() = viewModel.viewModelScope.launch {
        checkUnfinishedQuesFlow()
    }

    /**
     * Saves (with the elapsed time) or clears the paper record, then closes the page.
     */
    fun doExitBefore(shouldSave: Boolean) = viewModel.viewModelScope.launch {
        doExitBeforeLambda(shouldSave)
    }

    /**
     * Resolve mode and non-subjective papers show the answer sheet; a single subjective question
     * shows the AI submit alert with the remaining quota (onSubmitActionFlow).
     */
    fun onSubmitAction() = viewModel.viewModelScope.launch {
        onSubmitActionFlow()
    }

    /**
     * Checks the AI-grading quota (flag 1), the degree-exam completeness, login and unanswered
     * questions before submitting (doSubmitLambda).
     */
    fun doSubmit(subjectivePgFlag: Int, isCountAmple: Boolean, isNeedConform: Boolean) {
        viewModel.viewModelScope.launch {
            doSubmitLambda(subjectivePgFlag, isCountAmple, isNeedConform)
        }
    }

    /**
     * 切换到指定题目；父题带子题时，先切父题，再切到对应子题
     */
    fun switchQuestion(parentQuesId: Int, quesId: Int) {
        viewModel.viewModelScope.launch {
            // An unknown parentQuesId ends the coroutine without sending any effect.
            val parent = findModel(parentQuesId) ?: return@launch
            val parentIndex = findModelIndex(parentQuesId)

            if (!parent.hasChild()) {
                viewModel.sendEffect(UIEffect.OnParentSwitch(parentIndex))
                return@launch
            }

            val childList = quesChildList[parentQuesId]
            if (childList == null) {
                // 子题尚未加载，记下目标子题，加载后再定位
                assignChildQuesId = quesId
                viewModel.sendEffect(UIEffect.OnParentSwitch(parentIndex))
                return@launch
            }

            // If quesId is not among the loaded children, indexOfFirst yields -1, and that -1 is
            // what OnChildSwitch receives.
            val childIndex = childList.indexOfFirst { it.questionId == quesId }
            viewModel.sendEffect(UIEffect.OnParentSwitch(parentIndex))
            // 等父题切换完成后再切子题
            delay(100)
            viewModel.sendEffect(UIEffect.OnChildSwitch(parentQuesId, childIndex))
        }
    }

    /**
     * The pair holds the total count first and the unanswered count second, which
     * checkUnfinishedQues destructures.
     */
    fun fetchTotalAndUnSignCount(): Pair<Int, Int> {
        return Pair(quesBankProcessor.totalCount(), quesBankProcessor.unSignCount())
    }

    fun onChangeDoubt(quesId: Int, childId: Int, isChecked: Boolean) {
        val processor = quesProcessors[quesId]
        processor?.onQuesChangeDoubt(
            quesId,
            childId, isChecked
        )
    }

    /**
     * Records the chosen option through the question's processor and hands over
     * makeQuesAnswerCheckedLater as its follow-up. Whether and when that follow-up runs is decided
     * by onQuesChangeOption.
     */
    fun onAnswerChecked(quesId: Int, quesChildId: Int, entity: QuesOptionEntity) {
        val processor = quesProcessors[quesId]
        if (processor != null) {
            processor.onQuesChangeOption(
                quesId,
                quesChildId,
                entity,
                QuesBankProxyViewModelOnAnswerCheckedLambda(this, processor, quesId, quesChildId)
            )
        }
    }

    /**
     * runBlocking blocks the calling thread until the processor returns. The cast throws if the
     * current detail is not a PaperDetail.
     */
    fun fetchPaperDetail(): PaperDetail = runBlocking {
        quesBankProcessor.fetchNowDetail() as PaperDetail
    }

    /**
     * Shows the saved draft of the question at the index (fetchDraftPaperLambda).
     */
    fun fetchDraftPaper(index: Int) = viewModel.viewModelScope.launch(Dispatchers.IO) {
        fetchDraftPaperLambda(index)
    }

    /**
     * Toggles the collect state of the question at the index (collectQuesFlow).
     */
    fun collectQues(index: Int) {
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            collectQuesFlow(index)
        }
    }

    /**
     * Shares the question at the index (QuesShareInfoFetcher).
     */
    fun fetchQuesShareInfo(index: Int, shareFlag: Int) = viewModel.viewModelScope.launch {
        QuesShareInfoFetcher(this@QuesBankProxyViewModel, index, shareFlag).run()
    }

    /**
     * Returns 0 when no model exists at the index, which keeps the collect button out of the known
     * states 1 and 2.
     */
    internal fun fetchCollectStatus(index: Int): Int {
        val model = findModelByIndex(index) ?: return QuesFuncState.FUNC_STATE_FLAG_INIT
        return fetchCollectStatus(model.isCollect)
    }

    internal fun fetchCollectStatus(isCollect: Boolean): Int {
        return if (isCollect) QuesFuncState.FUNC_STATE_FLAG_CHECKED else QuesFuncState.FUNC_STATE_FLAG_NORMAL
    }

    /**
     * The fold flag is cleared on the model even without a processor, but the UI is told only when
     * a processor exists, under the id combined by amendQuesId.
     */
    fun onUnfoldResolve(quesId: Int, childId: Int) {
        val findModel = findModel(quesId, childId)
        findModel?.isFoldResolve = false
        val processor = quesProcessors[quesId]
        if (processor != null) {
            processor.updateUnfoldResolveState(quesId, childId)
            viewModel.updateUnfoldAnswerState(amendQuesId(quesId, childId))
        }
    }

    /**
     * Opens whatever route the processor builds for this question and child. Without a processor
     * nothing happens.
     */
    fun onSplitQuesRouter(quesId: Int, childId: Int) {
        val processor = quesProcessors[quesId]
        if (processor != null) {
            val routerWithUrl = processor.fetchSplitQuesRouter(quesId, childId)
            MbaRouter.routerWithUrl(routerWithUrl)
        }
    }

    /**
     * 简答题答案改变
     */
    fun onSubjectivityAnswer(quesId: Int, answer: String) {
        // The text goes to the processor as the user's answer. Without a processor it is dropped.
        val processor = quesProcessors[quesId]
        processor?.onSubjectivityUserSign(quesId, answer)
    }

    /**
     * Writes the text marks straight through the processor. No UI state is posted.
     */
    fun onSaveQuesMarker(quesId: Int, textMark: String) {
        quesBankProcessor.saveMaker(quesId, textMark)
    }

    /**
     * Translates the word; an empty result toasts ques_not_translate (onTranslateFlow).
     */
    fun onTranslate(quesId: Int, word: String) = viewModel.viewModelScope.launch {
        onTranslateFlow(word, quesId)
    }

    fun onSaveOrOCRQuesPhoto(subjectId: Long, quesId: Int, needOCR: Boolean) =
        viewModel.viewModelScope.launch {
            onSaveOrOCRQuesPhotoFlow(quesId, needOCR, subjectId)
        }

    /**
     * Marks the analysis videos of this sku as bought in every state, and in the processors on API 24
     * (N) and above.
     */
    fun onChangeVideoBuyState(skuId: Int) {
        viewModel.forEachQuesFlowState(QuesBankProxyViewModelOnChangeVideoBuyStateLambda(skuId))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            quesProcessors.forEach { (_, value) -> value.updateVideoState(skuId) }
        }
    }

    /**
     * Reloads the comments of the question (or child) through its parent's processor.
     */
    fun onRefreshCommentQues(quesId: Int, childId: Int) =
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            onRefreshCommentQuesFlow(quesId, amendQuesId(quesId, childId))
        }

    /**
     * Does nothing for correction examples. Otherwise it posts the collect and share statuses for
     * the new page.
     */
    fun onPageChanged(index: Int) {
        if (params.isCorrectionExample) return
        viewModel.postQuesFuncState(
            collectFlag = fetchCollectStatus(index),
            shareFlag = fetchShareStatus(index)
        )
    }

    /**
     * Out-of-range index gives 0, and choice questions give 1. Non-choice questions give 0 unless
     * the view is in resolve mode and the model is a non-English WritingAICorrectionModel. Such a
     * model gives 99 while failed or loading, and 1 otherwise.
     */
    internal fun fetchShareStatus(index: Int): Int {
        val model = findModelByIndex(index) ?: return QuesFuncState.FUNC_STATE_FLAG_INIT
        if (model.questionType.isChoiceQuesType().not()) {
            if (isFromResolve.not() || model !is WritingAICorrectionModel || model.questionType.isEnglishSubjectivity()
            ) {
                return QuesFuncState.FUNC_STATE_FLAG_INIT
            }
            if (model.isFailure || model.isLoading) {
                return QuesFuncState.FUNC_STATE_FLAG_DISABLED
            }
        }
        return QuesFuncState.FUNC_STATE_FLAG_NORMAL
    }

    /**
     * The flag and elapsed time go into the processor before the snapshot, so the submitted detail
     * carries them. An Error sends a failure effect and returns. Data that is not a PaperDetail
     * returns silently. On success, local records are cleaned up per store type, and each path
     * ends in onFinishPaper. The report uses the detail that was sent, not the server response.
     */
    internal suspend fun submitPaper(submitType: Int) {
        quesBankProcessor.updateSubjectivePgFlag(submitType)
        quesBankProcessor.updatePaperTime(totalMakeQuesTime.toInt())
        val detail = quesBankProcessor.fetchNowDetail() as PaperDetail
        val result = presenter.submitPaper(detail)
        val submitPaperDetail: PaperDetail = when (result) {
            is SyncResult.Data<*> -> result.data as? PaperDetail
            is SyncResult.Error -> {
                viewModel.sendEffect(UIEffect.OnSubmitPaperFailure(result.data.code, result.data.message ?: ""))
                null
            }
            else -> null
        } ?: return
        // Chooses which local record and question marks to delete. Every branch calls
        // onFinishPaper from its deletion callback.
        when (quesStoreType) {
            QuesStoreType.STORE_TYPE_KNOW -> PaperRecordUtils.deleteKnowledgePaperRecordAndQuesMarks(
                submitPaperDetail.subjectId,
                submitPaperDetail.id
            ) {
                onFinishPaper(submitPaperDetail)
            }

            QuesStoreType.STORE_TYPE_RANDOM_PRACTICE -> PaperRecordUtils.deleteRandomPracticePaperRecordAndQuesMarks(
                submitPaperDetail.subject,
                submitPaperDetail.id
            ) {
                onFinishPaper(submitPaperDetail)
            }

            QuesStoreType.STORE_TYPE_TRUE -> PaperRecordUtils.deletePaperRecordAndQuesMarks(
                submitPaperDetail.id
            ) {
                onFinishPaper(submitPaperDetail)
            }

            QuesStoreType.STORE_TYPE_AI_ST_TEST_EXAM -> PaperRecordUtils.deletePaperRecordAndQuesMarks(
                submitPaperDetail.id
            ) {
                onFinishPaper(submitPaperDetail)
            }

            // A knowledge-special id in params takes precedence over a paper id. Without either,
            // the OCR photos and then the record by detail id are deleted.
            QuesStoreType.STORE_TYPE_AI_ST_QUES -> {
                if (params.knowSpecialId.length > 0) {
                    PaperRecordUtils.deleteKnowledgePaperRecord(
                        QuesStoreType.STORE_TYPE_AI_ST_QUES.type,
                        submitPaperDetail.knowSpecialId
                    ) {
                        onFinishPaper(submitPaperDetail)
                    }
                } else if (params.paperId.length > 0) {
                    PaperRecordUtils.deletePaperRecordAndQuesMarks(
                        paperId
                    ) {
                        onFinishPaper(submitPaperDetail)
                    }
                } else {
                    submitPaperDetail.deletePaperRecordLater()
                }
            }

            else -> {
                // The two checks are complementary, so exactly one cleanup path runs.
                val isPaperId = isPaperId()
                if (isPaperId) {
                    PaperRecordUtils.deletePaperRecordAndQuesMarks(
                        submitPaperDetail.id
                    ) {
                        onFinishPaper(submitPaperDetail)
                    }
                }
                if (!isPaperId) {
                    submitPaperDetail.deletePaperRecordLater()
                }
            }
        }
        MBA_Question.reportQuesSubmit(detail, submitType)
    }

    /**
     * Deletes the subjective questions' OCR photos on IO, then calls back on the main dispatcher.
     */
    internal fun deleteSubjectiveOCRPhoto(callBack: () -> Unit) {
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            deleteSubjectiveOCRPhotoLambda(callBack)
        }
    }

    /**
     * Chains the deletions: OCR photos, then the record of this detail's id, then onFinishPaper.
     * this@deletePaperRecordLater is the PaperDetail receiver, not the proxy.
     */
    internal fun PaperDetail.deletePaperRecordLater() {
        deleteSubjectiveOCRPhoto {
            PaperRecordUtils.deletePaperRecordAndQuesMarks(id) {
                onFinishPaper(this@deletePaperRecordLater)
            }
        }
    }

    /**
     * 交卷完成：通知刷新并跳转报告页
     */
    internal fun onFinishPaper(detail: PaperDetail) = DeletePaperRecordLater(this, detail).invoke()

    @JvmName("deletePaperRecordLaterOf") internal fun deletePaperRecordLater(detail: PaperDetail) = detail.deletePaperRecordLater()

    @JvmName("loadQuestionCommentOf") internal suspend fun loadQuestionComment(processor: QuestionProcessor, quesId: Int) =
        processor.loadQuestionComment(quesId)

    @JvmName("makeQuesAnswerCheckedLaterOf") internal fun makeQuesAnswerCheckedLater(processor: QuestionProcessor, quesId: Int, quesChildId: Int) =
        processor.makeQuesAnswerCheckedLater(quesId, quesChildId)

    /**
     * Declared as a processor extension so fetching and turning the bean into a comment both use
     * the same processor. A failed fetch or a null comment posts nothing.
     */
    internal suspend fun QuestionProcessor.loadQuestionComment(quesId: Int) {
        val bean = syncData<QuestionCommentBean>({ fetchQuesComment(quesId) })
        if (bean != null) {
            val comment = handleQuestionComment(bean)
            if (comment != null) {
                viewModel.updateCommentValue(quesId, comment)
            }
        }
    }

    /**
     * A failed request keeps the previous quota and route.
     */
    internal suspend fun fetchAICorrectionCount() {
        val aiCorrectionCount = syncData<AICorrectionCount>({ aiCorrectionCount(sectionId) })
        if (aiCorrectionCount != null) {
            aiSurplusCount = aiCorrectionCount.remainCnt
            jumpAbnormalRoute = aiCorrectionCount.routerUrl
        }
    }

    /**
     * Refreshes the AI-grading quota and, after a login from submit, resubmits (onRefreshAICorrectionFlow).
     */
    fun onRefreshAICorrection(autoSubmitExtData: LoginLaterExtData?) {
        viewModel.viewModelScope.launch {
            onRefreshAICorrectionFlow(autoSubmitExtData)
        }
    }

    /**
     * The timer turns red when timeSuggest lies in 1 until totalMakeQuesTime. For example, with
     * timeSuggest 60 it first turns red at a count of 61, and a timeSuggest of 0 never turns it
     * red.
     */
    fun updateExamQuesTime() {
        totalMakeQuesTime += 1
        if (params.timeSuggest in 1 until totalMakeQuesTime) {
            isMakeQuestionTimeOut = true
        }
        viewModel.postExamTimeState(
            totalMakeQuesTime.second2Time(),
            isMakeQuestionTimeOut
        )
    }

    /**
     * In FastQuestion mode the model switches to its resolve and the resolve state is posted. In
     * GroupPaper mode a child that is not last moves to the next child. The last child, or a
     * top-level question, moves to the next question, or shows the answer sheet once indexToHuman
     * of the index reaches totalCount. Other modes do nothing.
     */
    internal fun QuestionProcessor.makeQuesAnswerCheckedLater(quesId: Int, quesChildId: Int) {
        val amendQuesId = amendQuesId(quesId, quesChildId)
        val model = if (isChildId(quesChildId)) {
            findChildModel(quesId, quesChildId)
        } else {
            findModel(quesId)
        }
        when (makeQuesMode) {
            MakeQuesMode.FastQuestion -> {
                if (model != null) {
                    model.onSwitchoverResolve()
                    viewModel.postQuestionValue(amendQuesId, handleQuesResolve(amendQuesId))
                }
            }
            MakeQuesMode.GroupPaper -> {
                if (model != null) {
                    if (isChildId(quesChildId)) {
                        val list = quesChildList[quesId]
                        if (list != null) {
                            // The child's position in its parent's list decides whether this
                            // answer finishes the parent group.
                            val childIndex = list.indexOfFirst { it.questionId == quesChildId }
                            if (childIndex == list.size - 1) {
                                // 最后一道子题：整卷最后一题时展示答题卡，否则切到下一题
                                if (model.index.indexToHuman() == model.totalCount) {
                                    findModel(quesId)?.onShowAnswerSheet()
                                } else {
                                    findModelIndex(quesId).takeIf { it != -1 }?.let {
                                        findModel(quesId)?.onSwitchNextQuestion(it.indexToHuman())
                                    }
                                }
                            } else {
                                model.onSwitchNextQuestion(childIndex.indexToHuman())
                            }
                        }
                    } else if (model.index.indexToHuman() < model.totalCount) {
                        model.onSwitchNextQuestion(model.index.indexToHuman())
                    } else {
                        model.onShowAnswerSheet()
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * 从缓存中获取最新数据
     */
    internal fun onLocalPaperDetail() = viewModel.viewModelScope.launch(Dispatchers.IO) {
        onLocalPaperDetailFlow()
    }

    /**
     * Rebuilds the page list, then resumes at the position of the last answered question id, or 0
     * when it is missing. For example, if lastTimeQuesId is (42, …) and 42 sits at position 3,
     * lastIndex is 3. Function states are posted before the view gets the list, and the AI quota
     * is fetched last.
     */
    internal suspend fun generatePageModel() {
        val processor = quesBankProcessor
        isSingleSubjective = processor.isSingleSubjective()
        val pageModel = processor.generateModel()
        questionList.clear()
        questionList.addAll(pageModel)
        callBack.onPageSuccess(questionList)
        // 定位到上次做到的题目，找不到时从第一题开始
        val lastIndex = processor.lastTimeQuesId()?.let { pair ->
            questionList.indexOfFirst { it.questionId == pair.first }.takeIf { it != -1 }
        } ?: 0
        initQuesBankFunc(lastIndex)
        presenter.viewNotifyMain(ProvidePageModelAction(this, lastIndex))
        if (subjectiveCount > 0) {
            fetchAICorrectionCount()
        }
    }

    /**
     * Skips setup without params or for correction examples. Resolve mode shows no timer text,
     * while answering starts at "00:00". A backup of the function states is taken after they are
     * posted.
     */
    internal fun initQuesBankFunc(lastIndex: Int) {
        if (!checkParamsInitialized()) return
        if (params.isCorrectionExample) return
        if (isFromResolve) {
            viewModel.postExamTimeState("", isMakeQuestionTimeOut)
        } else {
            viewModel.postExamTimeState("00:00", isMakeQuestionTimeOut)
        }
        viewModel.postQuesFuncState(
            fetchSubmitStatus(),
            QuesFuncState.FUNC_STATE_FLAG_NORMAL,
            fetchCollectStatus(lastIndex),
            fetchShareStatus(lastIndex),
            QuesFuncState.FUNC_STATE_FLAG_NORMAL
        )
        viewModel.setBackupFuncState()
    }

    /**
     * && binds tighter than ||. In resolve mode, a single model with totalCount 1, or the search
     * store, gives 0, and anything else gives 4. Outside resolve mode, subjective questions give
     * 3, and otherwise 1.
     */
    internal fun fetchSubmitStatus(): Int {
        val size = questionList.size
        return if (isFromResolve) {
            if (size == 1 && questionList.first().totalCount == 1 || quesStoreType == QuesStoreType.STORE_TYPE_SEARCH) QuesFuncState.FUNC_STATE_FLAG_INIT else QuesFuncState.SUBMIT_STATE_FLAG_SUBMIT_RESOLVE
        } else if (subjectiveCount > 0) {
            QuesFuncState.SUBMIT_STATE_FLAG_SUBMIT_AI
        } else {
            QuesFuncState.FUNC_STATE_FLAG_NORMAL
        }
    }

    /**
     * Tried in order: paper id, non-empty question ids, knowledge-special id, history id, then the
     * store type. The course-practice branch and the final branch accept any non-null quesIds,
     * including an empty list. When no branch matches, nothing is requested and no error is
     * posted.
     */
    internal fun fetchOnlinePaper() {
        printInfoLog("QuestionBankViewModel fetchOnlinePaper")
        when {
            isPaperId() -> onlinePaperDetail {
                paperDetail(params)
            }
            params.quesIds?.isNotEmpty() == true -> onlinePaperDetail {
                assemblyPaper(quesStoreType, params)
            }
            params.knowSpecialId.isNotEmpty() -> onlinePaperDetail {
                specialPractice(params)
            }
            params.historyId != 0 -> onlinePaperDetail {
                historyPaper(params)
            }
            else -> when (quesStoreType) {
                QuesStoreType.STORE_TYPE_KNOW -> onlinePaperDetail {
                    specialPractice(params)
                }
                QuesStoreType.STORE_TYPE_RANDOM_PRACTICE -> {
                    onlinePaperDetail {
                        randomPractice(params)
                    }
                }
                QuesStoreType.STORE_TYPE_TRUE,
                QuesStoreType.STORE_TYPE_SIMULATION,
                QuesStoreType.STORE_TYPE_PREDICT -> onlinePaperDetail {
                    paperDetail(params)
                }

                QuesStoreType.STORE_TYPE_MINE_WRONG -> onlinePaperDetail {
                    if (isFromResolve) mineWrongResolve(params) else mineWrongExam(params)
                }

                QuesStoreType.STORE_TYPE_MINE_COLLECT -> onlinePaperDetail {
                    if (isFromResolve) mineCollectResolve(params) else mineCollectExam(params)
                }
                QuesStoreType.STORE_TYPE_COURSE_PRACTICE -> when {
                    isPaperId() -> onlinePaperDetail {
                        paperDetail(params)
                    }
                    params.quesIds.isNotNull() -> onlinePaperDetail {
                        assemblyPaper(quesStoreType, params)
                    }
                }
                QuesStoreType.STORE_TYPE_GK_328_RANDOM_PRACTICE -> {
                    onlinePaperDetail {
                        randomGk328Practice(params)
                    }
                }
                QuesStoreType.STORE_TYPE_CLOCK_TRAIN,
                QuesStoreType.STORE_TYPE_RECOMMEND_TRAIN,
                QuesStoreType.STORE_TYPE_INTENSIVE_TRAIN,
                QuesStoreType.STORE_TYPE_RECOMMEND_TRAIN_HOMEWORK -> {
                    onlinePaperDetail {
                        assemblyPaper(quesStoreType, params)
                    }
                }
                else -> when {
                    // 其它刷题方式下的固定试卷Id请求
                    isPaperId() -> onlinePaperDetail {
                        paperDetail(params)
                    }
                    params.quesIds.isNotNull() -> onlinePaperDetail {
                        assemblyPaper(quesStoreType, params)
                    }
                    params.historyId != 0 -> {
                        onlinePaperDetail {
                            historyPaper(params)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the request on IO (onlinePaperDetailFlow): a PaperDetail initialises the processor and builds
     * the pages; an error toasts and closes the page.
     */
    internal fun onlinePaperDetail(request: suspend QuestionBankPresenter.() -> SyncResult) {
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            onlinePaperDetailFlow(request)
        }
    }

    /**
     * Bridges callback-based record lookups into a suspend call, so every branch must resume
     * exactly once. toInt throws on a non-numeric id. The two AI store types take their record
     * from the presenter's online fetch rather than local storage. Other types without a paper id
     * resume with null, which sends loading online.
     */
    internal suspend fun fetchPaperRecord(): PaperRecordModel? = suspendCoroutine { res ->
        when (quesStoreType) {
            QuesStoreType.STORE_TYPE_KNOW -> PaperRecordUtils.getPaperRecordByKnowId(
                params.knowSpecialId.toInt()
            ) {
                res.resume(it)
            }
            QuesStoreType.STORE_TYPE_RANDOM_PRACTICE -> {
                PaperRecordUtils.getRandomPracticePaperRecord(subject, 0) {
                    res.resume(it)
                }
            }
            QuesStoreType.STORE_TYPE_TRUE -> PaperRecordUtils.getPaperRecordById(params.paperId.toInt()) {
                res.resume(it)
            }
            QuesStoreType.STORE_TYPE_AI_ST_TEST_EXAM -> viewModel.viewModelScope.launch {
                AiTestPaperFinder(this@QuesBankProxyViewModel, res).run()
            }
            QuesStoreType.STORE_TYPE_AI_ST_QUES -> viewModel.viewModelScope.launch {
                QuesPaperFinder(this@QuesBankProxyViewModel, res).run()
            }
            else -> {
                if (isPaperId()) {
                    PaperRecordUtils.getPaperRecordById(params.paperId.toInt()) {
                        res.resume(it)
                    }
                } else {
                    res.resume(null)
                }
            }
        }
    }

    /**
     * reified lets the as? T cast check the real type. A mismatched type or a non-Data result
     * returns null.
     */
    private inline fun <reified T> syncData(block: QuestionBankPresenter.() -> SyncResult): T? {
        val result = presenter.block()
        if (result is SyncResult.Data<*>) {
            return result.data as? T
        }
        return null
    }

    /**
     * Same as the variant above, but an Error passes its code and message to the callback. Other
     * non-Data results return null silently.
     */
    private inline fun <reified T> syncData(
        block: QuestionBankPresenter.() -> SyncResult,
        error: (Int, String?) -> Unit
    ): T? {
        val result = presenter.block()
        if (result is SyncResult.Data<*>) {
            return result.data as? T
        }
        if (result is SyncResult.Error) {
            error(result.data.code, result.data.message)
        }
        return null
    }

    /**
     * Only the upper bound is checked, so callers must pass a non-negative index.
     */
    fun findModelByIndex(index: Int): QuestionModel? {
        if (index < questionList.size) {
            return questionList[index]
        }
        return null
    }

    internal fun findModel(quesId: Int): QuestionModel? {
        return questionList.firstOrNull { it.questionId == quesId }
    }

    /**
     * Picks the child lookup when childId is a child id, and the top-level lookup otherwise.
     */
    internal fun findModel(quesId: Int, childId: Int): QuestionModel? {
        return if (isChildId(childId)) findChildModel(quesId, childId) else findModel(quesId)
    }

    /**
     * Returns -1 when the id is not among the top-level models.
     */
    internal fun findModelIndex(quesId: Int): Int {
        return questionList.indexOfFirst { quesId == it.questionId }
    }

    internal fun findChildModel(quesId: Int, childId: Int): QuestionModel? {
        return quesChildList[quesId]?.firstOrNull { it.questionId == childId }
    }

    /**
     * Scans every parent's child list and returns the first match in map iteration order.
     */
    internal fun findChildModel(childId: Int): QuestionModel? {
        for ((_, list) in quesChildList) {
            val model = list.firstOrNull { it.questionId == childId }
            if (model != null) {
                return model
            }
        }
        return null
    }
}

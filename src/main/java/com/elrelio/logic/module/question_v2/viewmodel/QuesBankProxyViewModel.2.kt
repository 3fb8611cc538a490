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
    private val viewModel: QuestionBankViewModel,
    private val callBack: QuesBankProxyCallBack
) {

    /**
     * Assigned only by setQuestionBank. Reading it earlier throws
     * UninitializedPropertyAccessException, which is why the public getters below and
     * checkParamsInitialized test isInitialized first.
     */
    private lateinit var params: QuestionBankParams.BuildParams
    /**
     * Created in loadQuestionBank. restoreQuestionBank uses its initialization state to choose
     * between a full load and a rebuild of the page list.
     */
    private lateinit var quesBankProcessor: QuestionBankProcessor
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
        private set
    /**
     * Falls back to an empty string and false so callers can read these before setQuestionBank
     * without crashing.
     */
    val sourceName get() = if (::params.isInitialized) params.fromSource else ""
    val isFromResolve get() = if (::params.isInitialized) params.fromResolve else false
    var subject: Int = 0
        private set
    /**
     * Passed to the AI correction count request. This class never changes it from 0.
     */
    private var sectionId = 0L
    var paperId = 0
        private set
    var isSingleSubjective = false
        private set
    var quesStoreType: QuesStoreType = QuesStoreType.STORE_TYPE_UNKNOWN
        private set
    /**
     * Per-question processors, looked up by the parent question id. Every handler treats a missing
     * entry as a no-op or, in the load methods, as NET_ERROR(true).
     */
    private var quesProcessors = ConcurrentHashMap<Int, QuestionProcessor>()
    /**
     * Top-level page models in display order, so a pager index maps straight to a list position.
     * It is always rebuilt with clear plus addAll, so references to the list stay valid.
     */
    private val questionList = ArrayList<QuestionModel>()
    /**
     * Child models keyed by parent question id. findChildModel and the GroupPaper advance logic
     * read it.
     */
    private val quesChildList = ConcurrentHashMap<Int, List<QuestionModel>>()
    /**
     * When greater than zero, the AI correction count is fetched after the page list is built, and
     * fetchSubmitStatus returns 3 outside resolve mode.
     */
    var subjectiveCount: Int = 0
        private set
    /**
     * At most one polling job exists at a time, because loopSelectCorrectionResult cancels the
     * previous job before launching a new one.
     */
    private var aiCorrectionJob: Job? = null
    /**
     * Maps each question to its submitted answer and the latest correction result, which stays
     * null until the first poll succeeds. toggleAICorrection uses these entries to decide whether
     * polling can resume.
     */
    private val aiCorrectionInfoList = ConcurrentHashMap<Int, Pair<SubjectiveSubmitAnswerBean, SubjectiveBaseCorrectionBean?>>()
    /**
     * restoreQuestionBank compares each rebuilt item's id against this value to ask the UI to
     * scroll the parent to its last child.
     */
    private var assignChildQuesId: Int = -1
    /**
     * Taken from remainCnt of the count response. doSubmit reads it to decide whether to warn
     * before submitting, and each correction result is rendered with it.
     */
    var aiSurplusCount: Int = 0
        private set
    private var jumpAbnormalRoute = ""

    var resolveType = ResolveType.ALL_RESOLVE
        private set
    /**
     * Elapsed answering count, raised by one per updateExamQuesTime call. It is narrowed to Int
     * when written into the paper on exit or submit.
     */
    private var totalMakeQuesTime = 0L
    var makeQuesMode: MakeQuesMode = MakeQuesMode.FastQuestion
        private set
    /**
     * Latches to true once the suggested time is exceeded and is never reset here, so the timer
     * stays red from then on.
     */
    private var isMakeQuestionTimeOut = false
    var isCorrectionExample = false
        private set

    /**
     * True only when params exist and paperId is neither empty nor "0". For example, "" and "0"
     * both give false, while "123" gives true.
     */
    private fun isPaperId(): Boolean {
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
     * Runs on the main dispatcher. Without a processor it performs a full load. Otherwise it keeps
     * an in-memory thumbnail state as is, or rebuilds the pages from the processor without
     * refetching.
     */
    fun restoreQuestionBank(presenter: QuestionBankPresenter) {
        this.presenter = presenter
        viewModel.viewModelScope.launch {
            //restart menu restore
            if (!::quesBankProcessor.isInitialized) {
                loadQuestionBank(presenter)
            } else {
                // A non-null recommendThumbnailModel is taken to mean the in-memory state is still
                // intact, so nothing is rebuilt.
                val isMemoryState = quesBankProcessor.recommendThumbnailModel().isNotNull()
                if (isMemoryState) {
                    return@launch
                }
                val pageModel = quesBankProcessor.generateModel()
                questionList.clear()
                questionList.addAll(pageModel)
                callBack.onPageSuccess(questionList)
                // Refreshes the remaining AI correction quota only when the paper has subjective
                // questions.
                if (subjectiveCount > 0) {
                    fetchAICorrectionCount()
                }
                // Re-notifies every item so the UI re-binds each page after the rebuild.
                for (item in pageModel) {
                    callBack.onNotifyItem(item)
                    if (item.questionId == assignChildQuesId) {
                        callBack.onNotifyParentToLastChild(item.questionId)
                    }
                }
            }
        }
    }

    /**
     * A null or INIT cache triggers a fresh lookup on IO. A missing question or a missing
     * processor is posted as NET_ERROR(true) under the same id. Any other cached state is reused,
     * reconciled with the user's recorded answer through updateCacheStateByUserSign with child id
     * -1, or posted unchanged when no processor exists.
     */
    fun loadQuestion(quesId: Int, paperId: Int, cache: QuestionState?) {
        if (cache == null || cache is QuestionState.INIT) {
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                val data = quesBankProcessor.findQuestion(quesId)
                if (data == null) {
                    viewModel.postQuestionValue(
                        quesId,
                        QuestionState.NET_ERROR(true)
                    )
                    return@launch
                }
                printInfoLog("findQuestion = $quesId , paperId $paperId")
                val processor = quesProcessors[quesId]
                if (processor == null) {
                    viewModel.postQuestionValue(
                        quesId,
                        QuestionState.NET_ERROR(true)
                    )
                    return@launch
                }
                viewModel.postQuestionValue(
                    quesId,
                    processor.handleQuestion(data)
                )
            }
        } else {
            val processor = quesProcessors[quesId]
            processor?.let {
                val updateQuesState = it.updateCacheStateByUserSign(cache, quesId, -1)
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
     * Works only for top-level questions, since findModel takes just the id. It persists the
     * reasons, mirrors them on the model, then reposts the resolve state so the UI shows them.
     */
    fun saveQuesErrorReason(quesId: Int, errorReasonIds: List<Int>) {
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            findModel(quesId)?.let {
                quesBankProcessor.saveErrorReason(quesId, errorReasonIds)
                it.errorReason = errorReasonIds
                val processor = quesProcessors[it.questionId]
                if (processor != null) {
                    viewModel.postQuestionValue(
                        quesId, processor.handleQuesResolve(quesId)
                    )
                }
            }
        }
    }

    /**
     * Unlike loadQuestion, any non-null cache, INIT included, is reposted unchanged. The processor
     * is looked up by the child's own id, not by parentId.
     */
    fun loadChildQuestion(parentId: Int, quesId: Int, cache: QuestionState?) =
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            if (cache == null) {
                val data = quesBankProcessor.findChildQuestion(parentId, quesId)
                if (data == null) {
                    viewModel.postQuestionValue(
                        quesId,
                        QuestionState.NET_ERROR(true)
                    )
                    return@launch
                }
                val processor = quesProcessors[quesId]
                if (processor == null) {
                    viewModel.postQuestionValue(
                        quesId,
                        QuestionState.NET_ERROR(true)
                    )
                    return@launch
                }
                viewModel.postQuestionValue(
                    quesId,
                    processor.handleQuestion(data)
                )
            } else {
                viewModel.postQuestionValue(
                    quesId,
                    cache
                )
            }
        }

    /**
     * Without a cache it looks the question up with quesId as both parent and child. Outside
     * resolve mode it posts SHOW_CORRECTION before the processed question, so the correction view
     * appears first. With a non-failed cache it restarts polling when an answer was recorded, and
     * it posts the cache in both cases.
     */
    fun loadAICorrectionResult(historyId: Int, quesId: Int, cache: QuestionState?) =
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            if (cache == null) {
                val data = quesBankProcessor.findChildQuestion(quesId, quesId)
                if (data == null) {
                    viewModel.postQuestionValue(
                        quesId,
                        QuestionState.NET_ERROR(true)
                    )
                    return@launch
                }
                if (!isFromResolve) {
                    viewModel.postQuestionValue(quesId, QuestionState.SHOW_CORRECTION)
                }
                val processor = quesProcessors[quesId]
                if (processor == null) {
                    viewModel.postQuestionValue(
                        quesId,
                        QuestionState.NET_ERROR(true)
                    )
                    return@launch
                }
                viewModel.postQuestionValue(
                    quesId,
                    processor.handleQuestion(data)
                )
            } else {
                if (!cache.isFailure) {
                    aiCorrectionInfoList[quesId]?.let {
                        loopSelectCorrectionResult(historyId, quesId, it.first)
                    }
                }
                viewModel.postQuestionValue(quesId, cache)
            }
        }

    /**
     * Polls the correction result every 200 ms on IO until the job is cancelled or a result's
     * pigaiStatus is no longer 1. Each failed request sends an AICorrection error effect, and
     * polling carries on. For example, statuses 1, 1, 2 post three results and then exit the loop.
     */
    private fun loopSelectCorrectionResult(
        historyId: Int,
        quesId: Int,
        info: SubjectiveSubmitAnswerBean
    ) {
        // Cancelling first keeps two loops from posting interleaved results for different
        // questions.
        aiCorrectionJob?.cancel()
        aiCorrectionJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                val bean = syncData<SubjectiveBaseCorrectionBean>(
                    { aICorrectionResult(info) }
                ) { errorCode, errorMsg ->
                    viewModel.sendEffect(
                        UIEffect.AICorrection(isError = true, errorCode = errorCode, errorMsg = errorMsg)
                    )
                }
                if (bean != null) {
                    // Stores the latest result so toggleAICorrection can tell a finished
                    // correction from one still in progress.
                    aiCorrectionInfoList[quesId] = Pair(info, bean)
                    // 此时可能为父题目id，正常为子题目id
                    val correctionProcessor = quesProcessors[quesId]
                    if (correctionProcessor != null) {
                        viewModel.postQuestionValue(
                            quesId,
                            correctionProcessor.handleAICorrectionResult(
                                historyId,
                                bean,
                                aiSurplusCount
                            )
                        )
                    }
                    // 批改中（状态 1）继续轮询
                    if (bean.pigaiStatus != 1) {
                        break
                    }
                }
                // The delay also runs after failed or empty rounds, and it is the suspension point
                // where cancellation takes effect.
                delay(200)
            }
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
     * Shows the unfinished-questions prompt when any question is unanswered. Otherwise it hands
     * control to callBack.onSubmit.
     */
    fun checkUnfinishedQues() = viewModel.viewModelScope.launch {
        val (_, unSignCount) = fetchTotalAndUnSignCount()
        if (unSignCount > 0) {
            viewModel.sendEffect(UIEffect.ShowUnfinishedQues(unSignCount))
        } else {
            callBack.onSubmit()
        }
    }

    /**
     * When saving, the elapsed time is written into the paper before the breakpoint is saved. The
     * exit callback runs only after both.
     */
    fun doExitBefore(shouldSave: Boolean) = viewModel.viewModelScope.launch {
        if (shouldSave) {
            quesBankProcessor.updatePaperTime(totalMakeQuesTime.toInt())
            quesBankProcessor.saveBreakPoint()
        }
        callBack.onExitPaper()
    }

    /**
     * The default submit path: flag 0, quota assumed sufficient, and confirmation required for
     * unanswered questions.
     */
    fun onSubmitAction() = viewModel.viewModelScope.launch {
        doSubmit(subjectivePgFlag = 0, isCountAmple = true, isNeedConform = true)
    }

    /**
     * Checked in order. First, with an insufficient quota flag and a remaining quota above zero,
     * it asks the user about the AI quota. Next, with confirmation required and unanswered
     * questions, it shows the unfinished prompt. Otherwise it submits. For example, isCountAmple
     * false with aiSurplusCount 0 skips the first check.
     */
    fun doSubmit(subjectivePgFlag: Int, isCountAmple: Boolean, isNeedConform: Boolean) {
        viewModel.viewModelScope.launch {
            if (!isCountAmple && aiSurplusCount > 0) {
                viewModel.sendEffect(
                    UIEffect.ShowSubmitAiCountNoAmple(
                        aiSurplusCount,
                        isCountAmple
                    )
                )
            } else if (isNeedConform && quesBankProcessor.unSignCount() > 0) {
                checkUnfinishedQues()
            } else {
                submitPaper(subjectivePgFlag)
            }
        }
    }

    /**
     * Fresh total and unanswered counts are reported only when the processor accepts the switch.
     */
    fun switchQuestion(parentQuesId: Int, quesId: Int) =
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            val isSwitchSuccess = quesBankProcessor.switchQuestion(quesId)
            if (isSwitchSuccess) {
                val totalCount = quesBankProcessor.totalCount()
                val unSignCount = quesBankProcessor.unSignCount()
                callBack.onSwitchQuestion(parentQuesId, quesId, totalCount, unSignCount)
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
                entity
            ) {
                processor.makeQuesAnswerCheckedLater(quesId, quesChildId)
            }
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
     * Fetches the detail for the given index on IO and passes it to onDrawRequest. The same
     * unchecked cast applies.
     */
    fun fetchDraftPaper(index: Int) = viewModel.viewModelScope.launch(Dispatchers.IO) {
        val detail = quesBankProcessor.fetchPaperDetail(index) as PaperDetail
        callBack.onDrawRequest(detail)
    }

    /**
     * The local flag changes only inside the presenter's success callback, so a failed request
     * leaves the star unchanged. For example, oldState false becomes isCollect true and posts
     * collect status 2.
     */
    fun collectQues(index: Int) {
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            val questionModel =
                findModelByIndex(index)
            if (questionModel != null) {
                val oldState = questionModel.isCollect
                presenter.collectQues(oldState) {
                    questionModel.isCollect = !oldState
                    viewModel.postQuesFuncState(collect = fetchCollectStatus(!oldState))
                    viewModel.updateCollectState(questionModel.questionId)
                }
            } else {
                viewModel.showToast("该题目不存在")
            }
        }
    }

    /**
     * Shares with the current store type, subject and the ticket from params. An index with no
     * model produces a toast instead.
     */
    fun fetchQuesShareInfo(index: Int, shareFlag: Int) = viewModel.viewModelScope.launch {
        val questionModel =
            findModelByIndex(index)
        if (questionModel.isNotNull()) {
            presenter.shareQues(
                baseQuestionModel = questionModel!!,
                quesStoreType,
                shareFlag,
                subject,
                params.ticket
            )
        } else {
            viewModel.showToast("该题目不存在")
        }
    }

    /**
     * Returns 0 when no model exists at the index, which keeps the collect button out of the known
     * states 1 and 2.
     */
    private fun fetchCollectStatus(index: Int): Int {
        val model = findModelByIndex(index) ?: return 0
        return fetchCollectStatus(model.isCollect)
    }

    private fun fetchCollectStatus(isCollect: Boolean): Int {
        return if (isCollect) 2 else 1
    }

    /**
     * The fold flag is cleared on the model even without a processor, but the UI is told only when
     * a processor exists, under the id combined by amendQuesId.
     */
    fun onUnfoldResolve(quesId: Int, childId: Int) {
        val findModel = findModel(quesId, childId)
        findModel?.foldResolve = false
        val processor = quesProcessors[quesId]
        if (processor != null) {
            processor.updateUnfoldResolveState(quesId, childId)
            viewModel.updateUnfoldAnswerState(quesId.amendQuesId(childId))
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
     * The Boolean result is not used. Only failures surface, as a toast whose null message becomes
     * empty.
     */
    fun onTranslate(quesId: Int, word: String) = viewModel.viewModelScope.launch {
        syncData<Boolean>(
            { presenter.onTranslate(quesId, word) }
        ) { _, errorMsg ->
            viewModel.showToast(errorMsg.orEmpty())
        }
    }

    fun onSaveOrOCRQuesPhoto(subjectId: Long, quesId: Int, needOCR: Boolean) =
        viewModel.viewModelScope.launch {
            presenter.saveOrOCRQuesPhoto(
                subjectId, quesId, needOCR
            )
        }

    /**
     * Any flow state that has a video resolve and lists this sku gets questionModifyTime set to
     * the current time, so the state counts as modified. Processors refresh their video state only
     * on API 24 (N) and above.
     */
    fun onChangeVideoBuyState(skuId: Int) {
        viewModel.forEachQuesFlowState { state ->
            with(state) {
                if (resolves.haveVideo() && skuIds.contains(
                        skuId.toString()
                    )
                ) {
                    questionModifyTime = System.currentTimeMillis()
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            quesProcessors.forEach { (_, value) -> value.updateVideoState(skuId) }
        }
    }

    /**
     * Looks up the child question when childId is a child id and the parent otherwise. The comment
     * reloads only when that question has an answer url and the parent has a processor.
     */
    fun onRefreshCommentQues(quesId: Int, childId: Int) =
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            val findQuestion = if (isChildId(childId)) {
                quesBankProcessor.findChildQuestion(quesId, childId)
            } else {
                quesBankProcessor.findQuestion(quesId)
            }
            val processor = quesProcessors[quesId]
            if (findQuestion != null && findQuestion.haveAnswerUrl() && processor != null) {
                processor.loadQuestionComment(quesId.amendQuesId(childId))
            }
        }

    /**
     * Does nothing for correction examples. Otherwise it posts the collect and share statuses for
     * the new page.
     */
    fun onPageChanged(index: Int) {
        if (params.isCorrectionExample) return
        viewModel.postQuesFuncState(
            collect = fetchCollectStatus(index),
            share = fetchShareStatus(index)
        )
    }

    /**
     * Out-of-range index gives 0, and choice questions give 1. Non-choice questions give 0 unless
     * the view is in resolve mode and the model is a non-English WritingAICorrectionModel. Such a
     * model gives 99 while failed or loading, and 1 otherwise.
     */
    private fun fetchShareStatus(index: Int): Int {
        val model = findModelByIndex(index) ?: return 0
        if (model.questionType.isChoiceQuesType().not()) {
            if (isFromResolve.not() || model !is WritingAICorrectionModel || model.questionType.isEnglishSubjectivity()
            ) {
                return 0
            }
            if (model.isFailure || model.isLoading) {
                return 99
            }
        }
        return 1
    }

    /**
     * The flag and elapsed time go into the processor before the snapshot, so the submitted detail
     * carries them. An Error sends a failure effect and returns. Data that is not a PaperDetail
     * returns silently. On success, local records are cleaned up per store type, and each path
     * ends in onFinishPaper. The report uses the detail that was sent, not the server response.
     */
    private suspend fun submitPaper(isSimpleQuesConform: Int) {
        quesBankProcessor.updateSubjectivePgFlag(isSimpleQuesConform)
        quesBankProcessor.updatePaperTime(totalMakeQuesTime.toInt())
        val detail = quesBankProcessor.fetchNowDetail() as PaperDetail
        val result = presenter.submitPaper(detail)
        val submitPaperDetail: PaperDetail = when (result) {
            is SyncResult.Data -> result.data as? PaperDetail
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
                callBack.onFinishPaper(submitPaperDetail)
            }

            QuesStoreType.STORE_TYPE_RANDOM_PRACTICE -> PaperRecordUtils.deleteRandomPracticePaperRecordAndQuesMarks(
                submitPaperDetail.subject,
                submitPaperDetail.id
            ) {
                callBack.onFinishPaper(submitPaperDetail)
            }

            QuesStoreType.STORE_TYPE_TRUE -> PaperRecordUtils.deletePaperRecordAndQuesMarks(
                submitPaperDetail.id
            ) {
                callBack.onFinishPaper(submitPaperDetail)
            }

            QuesStoreType.STORE_TYPE_AI_ST_TEST_EXAM -> PaperRecordUtils.deletePaperRecordAndQuesMarks(
                submitPaperDetail.id
            ) {
                callBack.onFinishPaper(submitPaperDetail)
            }

            // A knowledge-special id in params takes precedence over a paper id. Without either,
            // the OCR photos and then the record by detail id are deleted.
            QuesStoreType.STORE_TYPE_AI_ST_QUES -> {
                if (params.knowSpecialId.length > 0) {
                    PaperRecordUtils.deleteKnowledgePaperRecord(
                        QuesStoreType.STORE_TYPE_AI_ST_QUES.type,
                        submitPaperDetail.knowSpecialId
                    ) {
                        callBack.onFinishPaper(submitPaperDetail)
                    }
                } else if (params.paperId.length > 0) {
                    PaperRecordUtils.deletePaperRecordAndQuesMarks(
                        paperId
                    ) {
                        callBack.onFinishPaper(submitPaperDetail)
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
                        callBack.onFinishPaper(submitPaperDetail)
                    }
                }
                if (!isPaperId) {
                    submitPaperDetail.deletePaperRecordLater()
                }
            }
        }
        MBA_Question.reportQuesSubmit(detail, isSimpleQuesConform)
    }

    /**
     * Deletes the OCR photos keyed by the paper history id on IO, then resumes the caller's
     * continuation on the main dispatcher.
     */
    private fun deleteSubjectiveOCRPhoto(callBack: () -> Unit) {
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            PaperRecordUtils.deleteSubjectiveOCRPhotos(params.paperHistoryId.toString()) {
                viewModel.viewModelScope.launch {
                    callBack.invoke()
                }
            }
        }
    }

    /**
     * Chains the deletions: OCR photos, then the record by this detail's id, then onFinishPaper.
     * this@deletePaperRecordLater is the PaperDetail receiver, not the proxy.
     */
    private fun PaperDetail.deletePaperRecordLater() {
        deleteSubjectiveOCRPhoto {
            PaperRecordUtils.deletePaperRecordById(id.toString()) {
                callBack.onFinishPaper(this@deletePaperRecordLater)
            }
        }
    }

    /**
     * Declared as a processor extension so fetching and turning the bean into a comment both use
     * the same processor. A failed fetch or a null comment posts nothing.
     */
    private suspend fun QuestionProcessor.loadQuestionComment(quesId: Int) {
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
    private suspend fun fetchAICorrectionCount() {
        val aiCorrectionCount = syncData<AICorrectionCount>({ aiCorrectionCount(sectionId) })
        if (aiCorrectionCount != null) {
            aiSurplusCount = aiCorrectionCount.remainCnt
            jumpAbnormalRoute = aiCorrectionCount.routerUrl
        }
    }

    /**
     * Course practice handles the refresh through the callback. Every other store type gets it as
     * a UI effect.
     */
    fun onRefreshAICorrection(autoSubmitExtData: LoginLaterExtData?) {
        viewModel.viewModelScope.launch {
            if (quesStoreType == QuesStoreType.STORE_TYPE_COURSE_PRACTICE) {
                callBack.onRefreshAICorrection(autoSubmitExtData)
            } else {
                viewModel.sendEffect(UIEffect.OnRefreshAICorrection(autoSubmitExtData))
            }
        }
    }

    /**
     * The timer turns red when timeSuggest lies in 1 until totalMakeQuesTime. For example, with
     * timeSuggest 60 it first turns red at a count of 61, and a timeSuggest of 0 never turns it
     * red.
     */
    fun updateExamQuesTime() {
        totalMakeQuesTime += 1
        if (params.timeSuggest in 1..<totalMakeQuesTime) {
            isMakeQuestionTimeOut = true
        }
        viewModel.postExamTimeState(
            currentTime = totalMakeQuesTime.second2Time(),
            isShowRedTime = isMakeQuestionTimeOut
        )
    }

    /**
     * In FastQuestion mode the model switches to its resolve and the resolve state is posted. In
     * GroupPaper mode a child that is not last moves to the next child. The last child, or a
     * top-level question, moves to the next question, or shows the answer sheet once indexToHuman
     * of the index reaches totalCount. Other modes do nothing.
     */
    private fun QuestionProcessor.makeQuesAnswerCheckedLater(quesId: Int, quesChildId: Int) {
        val amendQuesId = quesId.amendQuesId(quesChildId)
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
    private fun onLocalPaperDetail() = viewModel.viewModelScope.launch(Dispatchers.IO) {
        // Applies a found record and builds the pages from it. Without a record it falls back to
        // the online request.
        val record = fetchPaperRecord()
        if (record != null) {
            quesBankProcessor.updateRecord(record)
            generatePageModel()
            loadDataSuccess = true
        } else {
            fetchOnlinePaper()
        }
    }

    /**
     * Rebuilds the page list, then resumes at the position of the last answered question id, or 0
     * when it is missing. For example, if lastTimeQuesId is (42, …) and 42 sits at position 3,
     * lastIndex is 3. Function states are posted before the view gets the list, and the AI quota
     * is fetched last.
     */
    private suspend fun generatePageModel() {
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
        presenter.viewNotifyMain { view ->
            view.onPageModelReady(questionList, lastIndex)
        }
        if (subjectiveCount > 0) {
            fetchAICorrectionCount()
        }
    }

    /**
     * Skips setup without params or for correction examples. Resolve mode shows no timer text,
     * while answering starts at "00:00". A backup of the function states is taken after they are
     * posted.
     */
    private fun initQuesBankFunc(lastIndex: Int) {
        if (!checkParamsInitialized()) return
        if (params.isCorrectionExample) return
        if (isFromResolve) {
            viewModel.postExamTimeState("", isMakeQuestionTimeOut)
        } else {
            viewModel.postExamTimeState("00:00", isMakeQuestionTimeOut)
        }
        viewModel.postQuesFuncState(
            fetchSubmitStatus(),
            1,
            fetchCollectStatus(lastIndex),
            fetchShareStatus(lastIndex),
            1
        )
        viewModel.setBackupFuncState()
    }

    /**
     * && binds tighter than ||. In resolve mode, a single model with totalCount 1, or the search
     * store, gives 0, and anything else gives 4. Outside resolve mode, subjective questions give
     * 3, and otherwise 1.
     */
    private fun fetchSubmitStatus(): Int {
        val size = questionList.size
        return if (isFromResolve) {
            if (size == 1 && questionList.first().totalCount == 1 || quesStoreType == QuesStoreType.STORE_TYPE_SEARCH) 0 else 4
        } else if (subjectiveCount > 0) {
            3
        } else {
            1
        }
    }

    /**
     * Tried in order: paper id, non-empty question ids, knowledge-special id, history id, then the
     * store type. The course-practice branch and the final branch accept any non-null quesIds,
     * including an empty list. When no branch matches, nothing is requested and no error is
     * posted.
     */
    private fun fetchOnlinePaper() {
        printInfoLog("QuestionBankViewModel fetchOnlinePaper")
        when {
            isPaperId() -> onlinePaperDetail {
                fetchPaperById(params.paperId)
            }
            params.quesIds?.isNotEmpty() == true -> onlinePaperDetail {
                fetchPaperByQuesIds(params.quesIds)
            }
            params.knowSpecialId.isNotEmpty() -> onlinePaperDetail {
                fetchPaperByKnowId(params.knowSpecialId)
            }
            params.historyId != 0 -> onlinePaperDetail {
                fetchPaperByHistoryId(params.historyId)
            }
            else -> when (quesStoreType) {
                QuesStoreType.STORE_TYPE_KNOW -> onlinePaperDetail {
                    fetchKnowledgePaper(params)
                }
                QuesStoreType.STORE_TYPE_RANDOM_PRACTICE -> {
                    onlinePaperDetail {
                        fetchRandomPracticePaper(params)
                    }
                }
                QuesStoreType.STORE_TYPE_TRUE,
                QuesStoreType.STORE_TYPE_SIMULATION,
                QuesStoreType.STORE_TYPE_PREDICT -> onlinePaperDetail {
                    fetchTruePaper(params)
                }

                QuesStoreType.STORE_TYPE_MINE_WRONG -> onlinePaperDetail {
                    fetchMineWrongPaper(params)
                }

                QuesStoreType.STORE_TYPE_MINE_COLLECT -> onlinePaperDetail {
                    fetchMineCollectPaper(params)
                }
                QuesStoreType.STORE_TYPE_COURSE_PRACTICE -> when {
                    isPaperId() -> onlinePaperDetail {
                        fetchPaperById(params.paperId)
                    }
                    params.quesIds.isNotNull() -> onlinePaperDetail {
                        fetchPaperByQuesIds(params.quesIds)
                    }
                }
                QuesStoreType.STORE_TYPE_GK_328_RANDOM_PRACTICE -> {
                    onlinePaperDetail {
                        fetchGk328RandomPracticePaper(params)
                    }
                }
                QuesStoreType.STORE_TYPE_CLOCK_TRAIN,
                QuesStoreType.STORE_TYPE_RECOMMEND_TRAIN,
                QuesStoreType.STORE_TYPE_INTENSIVE_TRAIN,
                QuesStoreType.STORE_TYPE_RECOMMEND_TRAIN_HOMEWORK -> {
                    onlinePaperDetail {
                        fetchTrainPaper(params)
                    }
                }
                else -> when {
                    // 其它刷题方式下的固定试卷Id请求
                    isPaperId() -> onlinePaperDetail {
                        fetchPaperById(params.paperId)
                    }
                    params.quesIds.isNotNull() -> onlinePaperDetail {
                        fetchPaperByQuesIds(params.quesIds)
                    }
                    params.historyId != 0 -> {
                        onlinePaperDetail {
                            fetchPaperByHistoryId(params.historyId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the request on IO. A PaperDetail result updates the processor, then the pages are built
     * on the main dispatcher, page 0's state is posted and onLoadPageFinish fires. An Error posts
     * NET_ERROR(true) under id 0. Any other result does nothing.
     */
    private fun onlinePaperDetail(request: suspend QuestionBankPresenter.() -> SyncResult) {
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            val result = presenter.request()
            if (result is SyncResult.Data && result.data is PaperDetail) {
                val data = result.data
                quesBankProcessor.updateDetail(data)
                printInfoLog("QuestionBankViewModel onlinePaperDetail = ${data.paperStyle}")
                viewModel.viewModelScope.launch {
                    generatePageModel()
                    onPageChanged(0)
                    callBack.onLoadPageFinish()
                }
            } else if (result is SyncResult.Error) {
                viewModel.postQuestionValue(
                    0,
                    QuestionState.NET_ERROR(true)
                )
            }
        }
    }

    /**
     * Bridges callback-based record lookups into a suspend call, so every branch must resume
     * exactly once. toInt throws on a non-numeric id. The two AI store types take their record
     * from the presenter's online fetch rather than local storage. Other types without a paper id
     * resume with null, which sends loading online.
     */
    private suspend fun fetchPaperRecord(): PaperRecordModel? = suspendCoroutine { res ->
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
                res.resume(presenter.fetchOnlinePaperDetailData())
            }
            QuesStoreType.STORE_TYPE_AI_ST_QUES -> viewModel.viewModelScope.launch {
                res.resume(presenter.fetchOnlineAiSTPaperDetailData())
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
        if (result is SyncResult.Data) {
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
        if (result is SyncResult.Data) {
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

    private fun findModel(quesId: Int): QuestionModel? {
        return questionList.firstOrNull { it.questionId == quesId }
    }

    /**
     * Picks the child lookup when childId is a child id, and the top-level lookup otherwise.
     */
    private fun findModel(quesId: Int, childId: Int): QuestionModel? {
        return if (isChildId(childId)) findChildModel(quesId, childId) else findModel(quesId)
    }

    /**
     * Returns -1 when the id is not among the top-level models.
     */
    private fun findModelIndex(quesId: Int): Int {
        return questionList.indexOfFirst { quesId == it.questionId }
    }

    private fun findChildModel(quesId: Int, childId: Int): QuestionModel? {
        return quesChildList[quesId]?.firstOrNull { it.questionId == childId }
    }

    /**
     * Scans every parent's child list and returns the first match in map iteration order.
     */
    private fun findChildModel(childId: Int): QuestionModel? {
        for ((_, list) in quesChildList) {
            val model = list.firstOrNull { it.questionId == childId }
            if (model != null) {
                return model
            }
        }
        return null
    }
}

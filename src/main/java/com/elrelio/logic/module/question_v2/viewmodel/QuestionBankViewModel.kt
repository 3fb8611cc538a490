/*
 * Holds the state for a question bank screen. UI intents arrive through handleIntentEvent, which
 * either passes them to QuesBankProxyViewModel or handles navigation and effects itself. The proxy
 * reports page loads back through onPageSuccess and onChildPageSuccess, which create one
 * MutableStateFlow per question id; later results are written into those flows through
 * postQuestionValue and the update helpers. One QuesFuncState flow holds every function flag, and
 * each flag has its own distinct flow. Lifecycle events start and stop a one-second timer, and
 * one-shot events such as finishing go out through a SharedFlow of UIEffect.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.elneren.common.util.logD
import com.elrelio.logic.module.question_v2.model.OCR_STATE_LOADING
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.module.question_v2.model.QuestionBankParams
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.view.OnWithoutDataProvider
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.printIntentLog
import com.misalix.router.RouterRegex

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import java.util.concurrent.ConcurrentHashMap

class QuestionBankViewModel : ViewModel(), QuesBankProxyCallBack {

    /**
     * Holds the exam time text and a flag. It starts as an empty string with false until
     * postExamTimeState is called.
     */
    private val _examTimeState = MutableStateFlow(Pair("", false))
    val examTimeState: StateFlow<Pair<String, Boolean>>
        get() = _examTimeState.asStateFlow()

    /**
     * Keyed by question id. It is rebuilt by onPageSuccess and extended by onChildPageSuccess.
     * Every access uses a nullable lookup, so events and updates for an id that is not in the map
     * do nothing.
     */
    internal val _questionStateMap: ConcurrentHashMap<Int, MutableStateFlow<QuestionState?>> = ConcurrentHashMap()

    /**
     * No replay and no buffer: an effect emitted while nothing collects is dropped, and with
     * collectors present emit suspends until they all receive it.
     */
    private val _effectFlow = MutableSharedFlow<UIEffect>()
    val uiEffectFlow: SharedFlow<UIEffect> get() = _effectFlow.asSharedFlow()

    /**
     * All flag changes made in this class go through postQuesFuncState, which copies the current
     * value.
     */
    internal val _quesBankFuncState = MutableStateFlow(QuesFuncState())
    internal val quesBankFuncState = _quesBankFuncState.asStateFlow()

    /**
     * Each derived flow maps one flag out of the shared state and drops repeats. A change to
     * collectFlag alone therefore does not re-emit submitFlow.
     */
    val submitFlow = quesBankFuncState.map { it.submitFlag }.distinctUntilChanged()

    val collectFlow = quesBankFuncState.map { it.collectFlag }.distinctUntilChanged()

    val shareFlow = quesBankFuncState.map { it.shareFlag }.distinctUntilChanged()

    val draftPaperFlow = quesBankFuncState.map { it.draftPaperFlag }.distinctUntilChanged()

    val feedbackFlow = quesBankFuncState.map { it.feedbackFlag }.distinctUntilChanged()

    val pauseExamPopupFlow = quesBankFuncState.map { it.pauseExamPopupFlag }.distinctUntilChanged()

    /**
     * Set by onPageSuccess once a non-empty page arrives, and never reset in this class. The timer
     * loop skips updateExamQuesTime until it is true.
     */
    private var isLoadSucceed = false

    /**
     * Receives this view model in both constructor arguments. Through the QuesBankProxyCallBack
     * side, the proxy calls onPageSuccess and onChildPageSuccess.
     */
    internal val proxyViewModel = QuesBankProxyViewModel(this, this)

    /**
     * Snapshot of the function flags. It is taken before the flags are disabled during subjective
     * OCR loading, or by setBackupFuncState, and is later read to restore part of them.
     */
    internal var backupFuncState = QuesFuncState()

    /**
     * False only until the first OnLoadQuesBank. After that, every load request restores instead
     * of loading fresh.
     */
    private var isLoaded = false

    /**
     * Holds the running timer coroutine. startTimer cancels any previous job first, so only one
     * loop is started at a time.
     */
    private var timerJob: Job? = null

    /**
     * Each call reads the proxy's current value rather than a copy taken when the object was
     * created. enabledAI is true only when subjectiveCount is above zero.
     */
    private val onWithoutDataProvider = object : OnWithoutDataProvider {
        override fun isResolve() = proxyViewModel.isFromResolve
        override fun fetchPaperDetail() = proxyViewModel.fetchPaperDetail()
        override fun resolveType() = proxyViewModel.resolveType
        override fun subject() = proxyViewModel.subject
        override fun sourceName() = proxyViewModel.sourceName
        override fun makeQuesMode() = proxyViewModel.makeQuesMode
        override fun quesStoreType() = proxyViewModel.quesStoreType
        override fun enabledAI() = proxyViewModel.subjectiveCount > 0
        override fun aiSurplusCount() = proxyViewModel.aiSurplusCount
        override fun isSingleSubjective(): Boolean = proxyViewModel.isSingleSubjective
        override fun isCorrectionExample() = proxyViewModel.isCorrectionExample

    }

    /**
     * When the proxy's params are not initialized, the callback is skipped entirely rather than
     * being called with null.
     */
    fun fetchStatic(provider: (OnWithoutDataProvider?) -> Unit) {
        if (!proxyViewModel.checkParamsInitialized()) return
        provider(onWithoutDataProvider)
    }

    /**
     * Returns null before the params are initialized; otherwise it returns the same provider
     * instance every time.
     */
    fun fetchStatic(): OnWithoutDataProvider? = run {
        if (!proxyViewModel.checkParamsInitialized()) return null
        onWithoutDataProvider
    }

    /**
     * Hands checkContinueDown three lambdas: a reader of the proxy's loadDataSuccess, the
     * dispatcher below, and a fallback that emits OnFinish. Which of them run is decided inside
     * checkContinueDown.
     */
    fun handleIntentEvent(event: QBIntentEvent) {
        event.checkContinueDown(
            { proxyViewModel.loadDataSuccess },
            {
                when (event) {
                    is QBIntentEvent.ParseIntent -> {
                        // Parses the intent into params and gives them to the proxy. fetchStatic
                        // and handleLifecycleEvent check the proxy's checkParamsInitialized before
                        // they act.
                        QuestionBankParams.build(event.intent).let {
                            proxyViewModel.setQuestionBank(it)
                        }
                        printIntentLog(event.intent, "QuestionBankViewModel ParseIntent")
                    }
                    /** 加载试卷:第一次加载 或 重新加载 */
                    is QBIntentEvent.OnLoadQuesBank -> {
                        logD("QuestionBankViewModel OnLoadQuesBank $isLoaded $timerJob")
                        // The first OnLoadQuesBank calls loadQuestionBank and sets isLoaded. Every
                        // later one calls restoreQuestionBank with the new presenter instead.
                        if (!isLoaded) {
                            proxyViewModel.loadQuestionBank(event.presenter)
                            isLoaded = true
                        } else {
                            proxyViewModel.restoreQuestionBank(event.presenter)
                        }
                    }
                    is QBIntentEvent.OnMakeQuesPause -> {
                        // Runs in viewModelScope because sendEffect suspends. The pair from the
                        // proxy is destructured into total and noAnswer for the pause effect.
                        viewModelScope.launch {
                            val (total, noAnswer) = proxyViewModel.fetchTotalAndUnSignCount()
                            val data = UIEffect.OnShowMakeQuesPause(total, noAnswer)
                            sendEffect(data)
                        }
                    }
                    is QBIntentEvent.OnSubmitAction -> {
                        proxyViewModel.onSubmitAction()
                    }
                    is QBIntentEvent.OnLoadQuesDetails -> {
                        // Passes the current state value for that id. It is null when the id has
                        // no entry in the map or when the flow holds null.
                        proxyViewModel.loadQuestion(
                            event.questionId, event.paperId,
                            _questionStateMap[event.questionId]?.value
                        )
                    }
                    is QBIntentEvent.OnLoadChildQues -> {
                        proxyViewModel.loadChildQuestion(
                            event.paperId, event.questionId,
                            _questionStateMap[event.questionId]?.value
                        )
                    }
                    is QBIntentEvent.OnChangeDoubt -> {
                        proxyViewModel.onChangeDoubt(event.questionId, event.childId, event.isChecked)
                    }
                    is QBIntentEvent.OnOptionChecked -> {
                        proxyViewModel.onAnswerChecked(event.quesId, event.childId, event.entity)
                    }
                    QBIntentEvent.OnExitAlert -> {
                        proxyViewModel.checkUnfinishedQues()
                    }
                    is QBIntentEvent.OnConformExitBefore -> {
                        proxyViewModel.doExitBefore(event.shouldSave)
                    }
                    is QBIntentEvent.OnSubmit -> {
                        proxyViewModel.doSubmit(event.subjectivePgFlag, event.isCountAmple, event.isNeedConform)
                    }

                    is QBIntentEvent.OnSwitchQues -> {
                        proxyViewModel.switchQuestion(event.quesId, event.childId)
                    }
                    is QBIntentEvent.OnDraftPaper -> {
                        proxyViewModel.fetchDraftPaper(event.index)
                    }
                    is QBIntentEvent.OnCollectQues -> {
                        proxyViewModel.collectQues(event.index)
                    }
                    is QBIntentEvent.OnPageChanged -> {
                        proxyViewModel.onPageChanged(event.index)
                    }
                    is QBIntentEvent.OnUnfoldResolve -> {
                        proxyViewModel.onUnfoldResolve(event.quesId, event.childId)
                    }
                    is QBIntentEvent.OnSplitQuesRouter -> {
                        proxyViewModel.onSplitQuesRouter(event.quesId, event.childId)
                    }
                    is QBIntentEvent.OnSubjectivityAnswer -> {
                        proxyViewModel.onSubjectivityAnswer(event.quesId, event.answer)
                    }
                    is QBIntentEvent.OnSaveMaker -> {
                        proxyViewModel.onSaveQuesMarker(event.quesId, event.maker)
                    }
                    is QBIntentEvent.OnTranslate -> {
                        proxyViewModel.onTranslate(event.quesId, event.work)
                    }
                    is QBIntentEvent.OnJumpRecommendQues -> {
                        // Example: ids 12 and 34 become "12_34", which is passed as quesIds to a
                        // recommend-train exam route.
                        val quesIds = event.stepResolve.quesIdList.joinToString("_")
                        QuestionBackRouter.ExamBuild(QuesStoreType.STORE_TYPE_RECOMMEND_TRAIN)
                            .withParams("quesIds", quesIds)
                            .setArrivalBack {
                                // The arrival callback finishes this screen only when this
                                // screen's own store type is also STORE_TYPE_RECOMMEND_TRAIN. From
                                // any other store type, this screen stays open.
                                if (proxyViewModel.quesStoreType == QuesStoreType.STORE_TYPE_RECOMMEND_TRAIN) {
                                    viewModelScope.launch { sendEffect(UIEffect.OnFinish) }
                                }
                            }
                            .navigation()

                    }
                    is QBIntentEvent.OnPurchasedVideoCourse -> {
                        proxyViewModel.onChangeVideoBuyState(event.skuId)
                    }
                    is QBIntentEvent.OnRefreshCommentQues -> {
                        proxyViewModel.onRefreshCommentQues(event.quesId, event.childId)
                    }
                    is QBIntentEvent.OnSaveQuesPhoto -> {
                        proxyViewModel.onSaveOrOCRQuesPhoto(event.subjectId, event.quesId, event.needOCR)
                    }
                    is QBIntentEvent.OnRefreshAICorrection -> {
                        proxyViewModel.onRefreshAICorrection(event.autoSubmitExtData)
                    }
                    is QBIntentEvent.OnLoadAICorrectionResult -> {
                        proxyViewModel.loadAICorrectionResult(
                            event.historyId, event.quesId,
                            _questionStateMap[event.quesId]?.value
                        )
                    }
                    is QBIntentEvent.OnSubjectiveOCRStateChange -> {
                        // State 1 means loading, and any other value means restore. Loading
                        // snapshots the flags and then disables them. Restoring brings back only
                        // submit, draft paper and feedback, so collect, share and pause popup keep
                        // what disabledFuncState wrote. Example: with backup submitFlag 1 and
                        // collectFlag 1, loading sets both to 99, and restoring gives submitFlag 1
                        // and collectFlag 99.
                        val isLoading = event.state == OCR_STATE_LOADING
                        if (isLoading) {
                            backupFuncState = quesBankFuncState.value
                            disabledFuncState()
                        }
                        if (!isLoading) {
                            postQuesFuncState(
                                submitFlag = backupFuncState.submitFlag,
                                draftPaperFlag = backupFuncState.draftPaperFlag,
                                feedbackFlag = backupFuncState.feedbackFlag
                            )
                        }
                    }
                    is QBIntentEvent.OnFeedBack -> {
                        // Does nothing when no model exists at that index.
                        proxyViewModel.findModelByIndex(event.index)?.let {
                            MbaRouter.router(RouterRegex.QUES_FEEDBACK, "id" to it.questionId.toString())
                        }
                    }
                    is QBIntentEvent.OnShowShareDialog -> {
                        // Passes the index together with the current share flag.
                        proxyViewModel.fetchQuesShareInfo(event.index, _quesBankFuncState.value.shareFlag)
                    }
                    is QBIntentEvent.OnToggleAICorrection -> {
                        proxyViewModel.toggleAICorrection(event.isStop, event.historyId, event.quesId)
                    }
                    is QBIntentEvent.OnSaveQuesErrorReason -> {
                        proxyViewModel.saveQuesErrorReason(event.quesId, event.errorReasonIds)
                    }
                }
            },
            { viewModelScope.launch { sendEffect(UIEffect.OnFinish) } }
        )
    }

    override fun onPageSuccess(models: List<QuestionModel>) {
        // An empty list returns early, which keeps the previous map and leaves isLoadSucceed
        // unchanged.
        if (models.isEmpty()) return
        // Clearing drops the old flows, so anyone still collecting a flow from
        // fetchQuestionFlowState stops getting updates. Duplicate ids end up with a single flow.
        _questionStateMap.clear()
        isLoadSucceed = true
        models.forEach { _questionStateMap[it.questionId] = MutableStateFlow(initialValue()) }
    }

    override fun onChildPageSuccess(models: List<QuestionModel>) {
        // Adds flows without clearing the map. An id that is already present is replaced by a
        // fresh INIT flow, so earlier collectors of that id stop seeing its updates.
        models.forEach { _questionStateMap[it.questionId] = MutableStateFlow(initialValue()) }
    }

    /**
     * Returns a read-only view, or null for unknown ids. Flows fetched before a later
     * onPageSuccess are no longer the ones in the map.
     */
    fun fetchQuestionFlowState(questionId: Int) = _questionStateMap[questionId]?.asStateFlow()

    /**
     * Hands the callback the mutable flows themselves, so it can write states directly.
     */
    fun forEachQuesFlowState(value: (MutableStateFlow<QuestionState?>) -> Unit) {
        _questionStateMap.forEach { value(it.value) }
    }

    /**
     * Ignored for an id that has no flow.
     */
    fun postQuestionValue(questionId: Int, data: QuestionState) {
        _questionStateMap[questionId]?.value = data
    }

    fun postExamTimeState(time: String, flag: Boolean) {
        // Replaces the whole pair. StateFlow skips the emission when the new pair equals the old
        // one.
        _examTimeState.value = Pair(time, flag)
    }

    /**
     * Only a QuesResolveState is updated; for INIT, other states or unknown ids, nothing changes.
     * copy keeps every other field.
     */
    fun updateCommentValue(questionId: Int, block: QuesComment) {
        _questionStateMap[questionId]?.value?.takeIf { it is QuestionState.QuesResolveState }
            ?.let {
                _questionStateMap[questionId]?.value =
                    (it as QuestionState.QuesResolveState).copy(questionComment = block)
            }
    }

    /**
     * Uses the same guard as updateCommentValue, then sets unfoldAnswer to false and keeps every
     * other field.
     */
    fun updateUnfoldAnswerState(questionId: Int) {
        _questionStateMap[questionId]?.value?.takeIf { it is QuestionState.QuesResolveState }
            ?.let {
                _questionStateMap[questionId]?.value = (it as QuestionState.QuesResolveState)
                    .copy(unfoldAnswer = false)
            }
    }

    /**
     * Acts only when the stored state for that id is a QuesAnswerState.
     */
    fun checkedAnswerState(questionId: Int, userSign: String) {
        _questionStateMap[questionId]?.value?.takeIf { it is QuestionState.QuesAnswerState }
            ?.let {
                val answerState = it as QuestionState.QuesAnswerState
                _questionStateMap[questionId]?.value = answerState
                    .copy(questionOption = answerState.questionOption.copy(userSign = userSign))
            }
    }

    /**
     * A null argument keeps the current value, so callers pass only the flags they change.
     * Example: postQuesFuncState(submitFlag = 5) leaves the other five flags as they were.
     */
    fun postQuesFuncState(
        submitFlag: Int? = null,
        draftPaperFlag: Int? = null,
        collectFlag: Int? = null,
        shareFlag: Int? = null,
        feedbackFlag: Int? = null,
        pauseExamPopupFlag: Int? = null
    ) {
        _quesBankFuncState.value = _quesBankFuncState.value.copy(
            submitFlag = submitFlag ?: _quesBankFuncState.value.submitFlag,
            draftPaperFlag = draftPaperFlag ?: _quesBankFuncState.value.draftPaperFlag,
            collectFlag = collectFlag ?: _quesBankFuncState.value.collectFlag,
            shareFlag = shareFlag ?: _quesBankFuncState.value.shareFlag,
            feedbackFlag = feedbackFlag ?: _quesBankFuncState.value.feedbackFlag,
            pauseExamPopupFlag = pauseExamPopupFlag ?: _quesBankFuncState.value.pauseExamPopupFlag
        )
    }

    /**
     * Overwrites the same snapshot that the OCR restore reads, so the restore uses whichever
     * snapshot was taken last.
     */
    fun setBackupFuncState() {
        backupFuncState = quesBankFuncState.value
    }

    // Disables every function; a share flag of 0 is kept as it is
    private fun disabledFuncState() {
        // Example: a shareFlag of 1 becomes 99, while a shareFlag of 0 stays 0; every other flag
        // becomes 99 regardless of its value.
        val shareFlag = if (_quesBankFuncState.value.shareFlag == QuesFuncState.FUNC_STATE_FLAG_INIT) {
            QuesFuncState.FUNC_STATE_FLAG_INIT
        } else {
            QuesFuncState.FUNC_STATE_FLAG_DISABLED
        }
        postQuesFuncState(
            submitFlag = QuesFuncState.FUNC_STATE_FLAG_DISABLED,
            draftPaperFlag = QuesFuncState.FUNC_STATE_FLAG_DISABLED,
            collectFlag = QuesFuncState.FUNC_STATE_FLAG_DISABLED,
            shareFlag = shareFlag,
            feedbackFlag = QuesFuncState.FUNC_STATE_FLAG_DISABLED,
            pauseExamPopupFlag = QuesFuncState.FUNC_STATE_FLAG_DISABLED
        )
    }

    suspend fun sendEffect(effect: UIEffect) {
        _effectFlow.emit(effect)
    }

    fun handleLifecycleEvent(event: Lifecycle.Event, useClick: Boolean = false) {
        // Does nothing before the params are initialized or when the proxy reports resolve mode,
        // so in those cases no timer runs. useClick additionally posts submitFlag 5 on start and 6
        // on stop.
        if (!proxyViewModel.checkParamsInitialized()) return
        if (proxyViewModel.isFromResolve) return
        when (event) {
            Lifecycle.Event.ON_START -> {
                startTimer()
                if (useClick) {
                    postQuesFuncState(submitFlag = QuesFuncState.FUNC_STATE_FLAG_SHOW)
                }
            }
            Lifecycle.Event.ON_STOP -> {
                stopTimer()
                if (useClick) {
                    postQuesFuncState(submitFlag = QuesFuncState.FUNC_STATE_FLAG_HIDE)
                }
            }
            Lifecycle.Event.ON_RESUME -> {
                // The flag is cleared before the refresh, so each time it is set it causes at most
                // one refresh. Here onRefreshAICorrection receives null rather than extension
                // data.
                if (needRefreshAICount) {
                    needRefreshAICount = false
                    proxyViewModel.onRefreshAICorrection(null)
                }
            }
            else -> {}
        }
    }

    private fun startTimer() {
        // Cancelling first means repeated ON_START events do not run two loops. The first tick
        // runs immediately, and later ticks follow every 1000 ms.
        stopTimer()
        timerJob = viewModelScope.launch {
            // After cancel, isActive ends the loop, and delay also throws the cancellation.
            while (isActive) {
                if (isLoadSucceed) {
                    proxyViewModel.updateExamQuesTime()
                }
                delay(1000L)
            }
        }
    }

    private fun stopTimer() {
        // Cancels the job but keeps the reference; cancelling a job that has already finished does
        // nothing.
        timerJob?.cancel()
    }

    /**
     * Every new flow starts at QuestionState.INIT rather than null, even though the flow type
     * allows null.
     */
    private fun initialValue(): QuestionState = QuestionState.INIT

    /**
     * Set outside this class. It is consumed on the next ON_RESUME, but only when lifecycle
     * handling is active.
     */
    var needRefreshAICount = false

}

/*
 * Keeps the state behind a photo-search result screen: it reads the keyword, picture path and
 * subject from the launching intent, runs the search through the presenter and builds result pages
 * with an OCRSearchResultProcessor. Each question id gets its own MutableStateFlow, created in
 * INIT and filled on demand by loadQuestion or loadChildQuestion through the processor. The search
 * must run before any loads, because the processor, and the flows the loads write into, only exist
 * after a non-empty search result. Collect and video-purchase changes are written into the
 * existing flows or published through collectState.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elrelio.logic.module.question_v2.constracts.OCRSearchQuesPresenter
import com.elrelio.logic.module.question_v2.model.QuesStoreType
import com.elrelio.logic.module.question_v2.model.QuestionBackRouter
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.utils.OCRSearchResultProcessor
import com.elrelio.logic.module.question_v2.utils.SyncResult
import com.elrelio.logic.module.question_v2.utils.default
import com.elrelio.service_lib.api.bean.CollectResp
import com.elrelio.service_lib.api.bean.QuesSearchPhotoResult
import com.misalix.router.getToMbaUri
import com.misalix.router.toSafeInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the OCR search result and the state of each found question.
 */
class OCRSearchResultViewModel(private val presenter: OCRSearchQuesPresenter) : ViewModel() {

    /**
     * Filled only by OnParseIntent; fetchQuestion falls back to an empty keyword and subject 0
     * when these are still null.
     */
    private var keyword: String? = null
    private var picPath: String? = null
    private var subjectId: Int? = null

    /**
     * Set only after a search returns questions; until then every call through it is skipped by
     * the safe calls.
     */
    private var onResultProcessor: OCRSearchResultProcessor? = null
    /**
     * One flow per question id, child questions included; postQuestionValue writes only to ids
     * already present here.
     */
    private val _questionStateMap = ConcurrentHashMap<Int, MutableStateFlow<QuestionState>>()

    /**
     * Holds the last changed question id and its collected flag, starting as 0 to false before any
     * change.
     */
    private val _collectState = MutableStateFlow(0 to false)

    val collectState: StateFlow<Pair<Int, Boolean>>
        get() = _collectState.asStateFlow()

    /**
     * fetch question flow state
     */
    fun fetchQuestionFlowState(questionId: Int): StateFlow<QuestionState>? = _questionStateMap[questionId]?.asStateFlow()


    /**
     * deliver all action from Activity Intent event
     */
    fun handleIntentEvent(event: OCRIntentEvent) {
        when (event) {
            is OCRIntentEvent.OnParseIntent -> {
                // The router URI's query parameters win; intent extras are read only when
                // getToMbaUri gives null. The same rule applies to pic_path and subject_id below.
                event.intent?.getToMbaUri()?.run {
                    keyword = getQueryParameter("keyword")
                } ?: run {
                    keyword = event.intent?.getStringExtra("keyword")
                }
                event.intent?.getToMbaUri()?.run {
                    picPath = getQueryParameter("pic_path")
                } ?: run {
                    picPath = event.intent?.getStringExtra("pic_path")
                }
                event.intent?.getToMbaUri()?.run {
                    subjectId = getQueryParameter("subject_id")?.toSafeInt()
                } ?: run {
                    // Here a missing extra becomes 0, while a missing URI parameter leaves
                    // subjectId null.
                    subjectId = event.intent?.getIntExtra("subject_id", 0)
                }
                // The picture is sent to the view right away, before any search runs; a missing
                // path is sent as an empty string.
                presenter.viewNotify { provideQuesPic(picPath.orEmpty()) }
            }

            is OCRIntentEvent.OnFetchQuestion -> fetchQuestion()
            is OCRIntentEvent.OnLoadQuestion -> loadQuestion(event.quesId)
            is OCRIntentEvent.OnLoadChildQuestion -> loadChildQuestion(event.quesId, event.childId)
            is OCRIntentEvent.OnChangeCollect -> fetchNewCollectState(event.quesId)
            is OCRIntentEvent.OnJumpRecommendQues -> QuestionBackRouter.ExamBuild(QuesStoreType.STORE_TYPE_RECOMMEND_TRAIN)
                .withParams("quesIds", event.stepResolve.quesIdList.joinToString("_"))
                .navigation()

            is OCRIntentEvent.OnPurchasedVideoCourse -> onChangeVideoBuyState(event.skuId)

            is OCRIntentEvent.OnRefreshCollectState -> onRefreshCollectState()

            else -> {}
        }
    }


    /**
     * load question state cache as QuestionState
     */
    private fun loadQuestion(quesId: Int) {
        val value = _questionStateMap[quesId]?.value
        // A cached state that is past INIT is posted again; an empty or INIT entry is built by the
        // processor on the IO dispatcher.
        if (value != null && value !is QuestionState.INIT) {
            postQuestionValue(quesId, value)
        } else viewModelScope.launch(Dispatchers.IO) {
            when (val state = onResultProcessor?.handleQuesState(quesId)) {
                is QuestionState.QuesResolveState -> postQuestionValue(quesId, state)
                is QuestionState.QuesChildState -> {
                    // A parent with children registers fresh INIT flows for each child before its
                    // own state is posted, so later child loads have somewhere to write.
                    initialQuesState(state.list)
                    postQuestionValue(quesId, state)
                }

                else -> {}
            }
        }
    }

    /**
     * load the state of a child question, using the cached one when already loaded
     */
    private fun loadChildQuestion(quesId: Int, childId: Int) = viewModelScope.launch(Dispatchers.IO) {
        val quesData = _questionStateMap[childId]?.value
        // A cached child holding a QuesChildState is not reused and is rebuilt like an INIT one.
        if (quesData != null && quesData !is QuestionState.INIT && quesData !is QuestionState.QuesChildState) {
            postQuestionValue(childId, quesData)
            return@launch
        }
        onResultProcessor?.handleChildQuestion(quesId, childId)?.run {
            postQuestionValue(childId, this)
        }
        return@launch
    }

    /**
     * search questions by the OCR keyword and build the result pages
     */
    private fun fetchQuestion() = viewModelScope.launch(Dispatchers.IO) {
        // Results other than Data or Error leave the view unchanged.
        val result = presenter.searchQuesByPhoto(keyword.orEmpty(), subjectId ?: 0)
        if (result is SyncResult.Data<*>) {
            val quesList = (result.data as QuesSearchPhotoResult).quesList
            if (quesList.isNotEmpty()) {
                val onProcessor = OCRSearchResultProcessor.default(quesList)
                val pageList = onProcessor.generatePageModel()
                // Flows are registered before the view gets the pages, so a page asking
                // fetchQuestionFlowState for its id finds one.
                initialQuesState(pageList)
                presenter.viewNotifyMain { provideSearchResult(pageList) }
                onResultProcessor = onProcessor
            } else {
                presenter.viewNotifyMain { provideEmpty() }
            }
        } else if (result is SyncResult.Error) {
            // On failure the error is shown as a toast and the empty view is shown, the same as a
            // result with no questions.
            result.data.toast()
            presenter.viewNotifyMain { provideEmpty() }
        }
    }

    /**
     * mark the analysis video with the given sku as bought
     */
    private fun onChangeVideoBuyState(skuId: Int) {
        for (questionState in _questionStateMap.values) {
            val state = questionState.value
            // Every question whose analysis video has this sku is updated, so one purchase can
            // mark several questions.
            if (state is QuestionState.QuesResolveState && state.analysisVideo?.skuId == skuId) {
                val video = state.analysisVideo!!.copy()
                video.isBuy = true
                // Assigning a new state object makes the flow emit to the pages that observe it.
                questionState.value = state.copy(analysisVideo = video)
            }
        }
        // The processor is told as well, so states it builds later show the video as bought.
        onResultProcessor?.run { updateVideoState(skuId) }
    }


    /**
     * refresh question collect state
     */
    private fun onRefreshCollectState() {
        viewModelScope.launch(Dispatchers.IO) {
            // Without a processor the list is empty, and the request is still sent with no ids.
            val quesModelList = onResultProcessor?.fetchQuesModel() ?: arrayListOf()
            val quesIds = quesModelList.map { it.questionId.toString() }.toTypedArray()
            when (val collectResult = presenter.fetchQuesDetail(quesIds)) {
                is SyncResult.Data<*> -> {
                    for (question in quesModelList) {
                        (collectResult.data as? List<*>)?.filterIsInstance<com.elrelio.service_lib.api.bean.QuesDetail>()?.find { question.questionId == it.id }?.run {
                            question.isCollect = userCollect
                            // The new collect flag is stored at once, but it is published only
                            // when the question's fragment is next visible; the callback clears
                            // itself so it fires once.
                            question.onFragmentOnceVisible = {
                                _collectState.value = question.questionId to question.isCollect
                                question.onFragmentOnceVisible = null
                            }
                        }
                    }
                }

                is SyncResult.Error -> {

                }
            }
        }
    }

    /**
     * toggle the collect state of a question and publish the new state
     */
    private fun fetchNewCollectState(quesId: Int) = viewModelScope.launch(Dispatchers.IO) {
        val result = presenter.collectQues(quesId)
        if (result is SyncResult.Data<*>) {
            // Only a Data result changes collectState, and the flag comes from the server reply
            // rather than from flipping the old value.
            _collectState.value = quesId to (result.data as CollectResp).collect
        }
    }


    private fun postQuestionValue(questionId: Int, data: QuestionState) {
        _questionStateMap[questionId]?.value = data
    }

    /**
     * reset the state of each given question to INIT
     */
    private fun initialQuesState(models: List<QuestionModel>) {
        for (model in models) {
            // An existing entry is replaced by a new flow, so collectors of the old flow get no
            // further values.
            _questionStateMap[model.questionId] = MutableStateFlow(initialValue())
        }
    }

    private fun initialValue(): QuestionState = QuestionState.INIT

}

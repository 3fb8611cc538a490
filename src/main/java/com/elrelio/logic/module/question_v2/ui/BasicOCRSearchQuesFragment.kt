/*
 * Base fragment that shows one question's resolution: the topic, the answer options with
 * statistics, the analysis (video, steps or plain text) and a collect toggle. A tab indicator at
 * the top stays in sync with a scroll container. onViewCreated gets the activity-scoped view
 * model, registers with EventBus, builds qModel from the subclass, subscribes to state and wires
 * the views. States from the view model fill the views, and user actions travel back as
 * OCRIntentEvents through send(). Tab clicks scroll the content and scrolling selects tabs, both
 * using the rect functions that subclasses override, while the video helper is created on first
 * use and released in onDestroy.
 */
package com.elrelio.logic.module.question_v2.ui

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.elneren.common.ext.color
import com.elneren.common.ext.dimen
import com.elneren.common.ext.dp
import com.elneren.common.ext.lineUpEnd
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.getColor
import com.elneren.common.util.logD
import com.elrelio.logic.R
import com.elrelio.logic.module.question.v2.QuesCommentView
import com.elrelio.logic.module.question.v2.topic.QuesTopicView
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.model.fetchIndicatorInt
import com.elrelio.logic.module.question_v2.utils.VideoAnalyzeImpl
import com.elrelio.logic.module.question_v2.utils.subscribeState
import com.elrelio.logic.module.question_v2.view.AnswerOptionLayoutV2
import com.elrelio.logic.module.question_v2.view.QuesAnalyzeViewV2
import com.elrelio.logic.module.question_v2.viewmodel.OCRIntentEvent
import com.elrelio.logic.module.question_v2.viewmodel.OCRSearchResultViewModel
import com.elrelio.logic.module.question_v2.viewmodel.QuestionBasic
import com.elrelio.logic.module.question_v2.viewmodel.QuestionOption
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import com.elrelio.logic.sys.MBATabTextTransitionListener
import com.elrelio.logic.sys.SimpleTabAdapter
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.utils.checkLoginEV
import com.shizhefei.view.indicator.ScrollIndicatorView
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.shizhefei.view.indicator.slidebar.ScrollBar
import org.simple.eventbus.EventBus

/**
 * Subclasses supply the layout and override the nullable view properties; every use goes through
 * ?.let, so a subclass that leaves a section null simply skips that section.
 */
abstract class BasicOCRSearchQuesFragment<T : QuestionModel>(private val layoutId: Int) : Fragment() {

    /**
     * 指示器，用于章节试题详情的用户主要关注区的定位切换
     */
    protected open val indicatorVp: ScrollIndicatorView? = null

    /**
     * 题目详情区
     */
    protected open val quesTopicView: QuesTopicView? = null

    /**
     * 答案选项和统计区域
     */
    protected open val answerOptionLayout: AnswerOptionLayoutV2? = null

    /**
     * 解析区
     */
    protected open val quesAnalyzeView: QuesAnalyzeViewV2? = null

    /**
     * 发表评论区域
     */
    protected open val quesCommentView: QuesCommentView? = null
    /**
     * Scroll container whose scroll position picks the indicator tab; it is also what tab clicks
     * scroll. If null, neither direction of syncing happens.
     */
    protected open val scrollLayout: NestedScrollView? = null

    /**
     * Its direct ImageView and TextView children are restyled by onCollectQues; a click on it
     * sends OnChangeCollect after checkLoginEV.
     */
    protected open val layoutCollect: LinearLayout? = null

    /**
     *  the bind data of Fragment
     */
    protected lateinit var qModel: T

    /**
     * activity view model
     */
    lateinit var viewModel: OCRSearchResultViewModel

    /**
     * Created lazily by getVideoImpl and released and nulled in onDestroy.
     */
    private var videoImpl: VideoAnalyzeImpl? = null

    /**
     * Called once in onViewCreated, before any state subscription, so qModel is set before the
     * handlers read it.
     */
    abstract fun provideQuestionData(): T

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so every question fragment in it shares this view model; that is
        // why collectState results are filtered by questionId.
        viewModel = ViewModelProvider(requireActivity()).get(OCRSearchResultViewModel::class.java)
        EventBus.getDefault().register(this)

        // Must run before handleFlowState and initView, because their callbacks read qModel, which
        // is lateinit.
        qModel = provideQuestionData()

        handleFlowState()
        initView()
        onLoadData()
    }

    protected open fun onLoadData() {}

    protected open fun initView() {
        initTabView()
        // Step video clicks go to the lazily built video helper; step question clicks become an
        // event sent to the view model.
        quesAnalyzeView?.let { analyzeView ->
            analyzeView.onStepVideoResolveClick = {
                getVideoImpl().invoke(it)
            }
            analyzeView.onStepQuesResolveClick = {
                OCRIntentEvent.OnJumpRecommendQues(it).send()
            }
        }
        layoutCollect?.checkLoginEV {
            OCRIntentEvent.OnChangeCollect(qModel.questionId).send()
        }
    }

    protected open fun handleFlowState() {
        // Only resolve and child states are handled here; any other QuestionState is ignored.
        subscribeState {
            when (it) {
                is QuestionState.QuesResolveState -> {
                    onShouldShowQuestionResolve(it)
                }

                is QuestionState.QuesChildState -> {
                    onShouldShowQuestionChild(it)
                }

                else -> Unit
            }
        }
        subscribeState(viewModel.collectState) {
            // The pair carries the question id first and the collected flag second; updates for
            // other questions are dropped.
            if (qModel.questionId == it.first) {
                onCollectQues(it.second)
            }
        }
    }

    // 解析数据...
    protected open fun onShouldShowQuestionChild(state: QuestionState.QuesChildState) {
        // A child state only shows the content and rebuilds the tabs; it does not fill the topic,
        // options or analysis.
        showContentLayout()
        setIndicatorTextData(fetchIndicatorInt())
    }

    protected open fun showContentLayout() {}

    protected open fun onShouldShowQuestionResolve(state: QuestionState.QuesResolveState) {
        showContentLayout()
        setIndicatorTextData(fetchIndicatorInt())

        setResolveQuesTopic(state.questionBasic)
        setResolveOption(state.questionOption)
        // The analysis view is shown only when unfoldAnswer is false, because showAnswer is passed
        // as its negation.
        setAnalyze(state, !state.unfoldAnswer)
        // Sets the initial collect look from the question data; later changes arrive through
        // collectState.
        onCollectQues(state.questionBasic.isCollect)
    }

    private fun onCollectQues(isCollect: Boolean) {
        layoutCollect?.let {
            // Checks only direct children: every ImageView gets the collected or normal drawable,
            // and every TextView gets the matching string.
            it.children.forEach { ch ->
                if (ch is ImageView) {
                    ch.setImageResource(
                        if (isCollect) R.drawable.ic_collect_school else R.drawable.ic_exam_collect_noraml
                    )
                }
                if (ch is TextView) {
                    ch.setText(
                        ch.context.getString(
                            if (isCollect) {
                                R.string.ques_yet_collect
                            } else {
                                R.string.ques_collect
                            }
                        )
                    )
                }
            }
        }
    }

    private fun setAnalyze(state: QuestionState.QuesResolveState, showAnswer: Boolean) {
        quesAnalyzeView?.let {
            it.setFromBack(state.paperName)
            it.setExamPoint(state.knowSpecialName)

            // 1、视频解析，有视频时展示视频解析、按钮
            it.setVideoInVideoContainer {
                val hasVideo = state.analysisVideo != null
                if (hasVideo) {
                    getVideoImpl().invoke(state, it)
                }
                hasVideo
            }

            it.setSplitQuesImage(state.questionBasic.splitQuesRouter)
            // 有解析步骤时，展示步骤解析，无步骤解析时，展示答案解析...
            if (state.stepResolveList.isNullOrEmpty()) {
                it.setAnswerAnalyze(state.analysis)
            } else {
                it.setStepAnalyze(state.stepResolveList)
            }

            it.visible(showAnswer)
        }
    }

    fun fetchModel() = qModel

    // -------公共处理-----start--------
    protected open fun setIndicatorTextData(textIdList: List<Int>) {
        indicatorVp?.let {
            // Maps string resource ids to text and replaces the adapter each time, so every state
            // rebuilds the tabs.
            val textList = textIdList.map { getString(it) }
            it.setAdapter(SimpleTabAdapter(requireContext(), textList, 16.dp))
        }
    }

    private fun initTabView() {
        indicatorVp?.let {
            val colorBar: ScrollBar = DrawableBar(it.context, R.drawable.shape_class_detail_tab_scroll_bar)
            it.setScrollBar(colorBar)

            val colorTransition = MBATabTextTransitionListener()
            it.setOnTransitionListener(
                colorTransition.setColor(
                    it.context.color(R.color.mba_primary_text_color),
                    it.context.color(R.color.mba_prompt_text_color)
                ).setTextSize(it.context.dimen(R.dimen.sp_17), it.context.dimen(R.dimen.sp_16))
            )
            it.setSplitAuto(false)
            // A tab click animates the indicator and scrolls the content to that section;
            // returning true marks the click as handled.
            it.setOnIndicatorItemClickListener { _, i ->
                changeCurrentItem(i, true, true)
                true
            }
        }

        scrollLayout?.let {
            // Bottom is detected when scrollY equals child height minus viewport height; for
            // example, a 3000px child in a 1200px view is at the bottom when scrollY is 1800.
            it.setOnScrollChangeListener { v, _, scrollY, _, _ ->
                if (isEnableScrollChange) {
                    val nestScrollView = v as NestedScrollView
                    val scrollHeight = nestScrollView.measuredHeight
                    val scrollViewChild = nestScrollView.getChildAt(0)
                    val childHeight = scrollViewChild.measuredHeight
                    val isScrollToBottom = scrollY == childHeight - scrollHeight
                    onScrollChangeByScrollY(scrollY, isScrollToBottom)
                }
            }
        }
    }

    /**
     * Cleared while findScrollTopByIndex scrolls by code, so the resulting scroll callbacks do not
     * re-pick a tab and override the clicked one.
     */
    private var isEnableScrollChange = true

    private fun changeCurrentItem(index: Int, useAnimate: Boolean, changeScroll: Boolean) {
        indicatorVp?.let {
            // The item is set only when it changes, which avoids redundant indicator updates from
            // frequent scroll callbacks.
            if (index != it.currentItem) {
                logD(
                    "changeCurrentItem $index ${it.currentItem} ${topicRect()} ${quesNumRect()} ${answerRect()} ${
                        analyzeRect()
                    }"
                )
                it.setCurrentItem(index, useAnimate)
            }
            // Scroll-driven calls pass false here, so selecting a tab from scrolling never scrolls
            // again.
            if (changeScroll) {
                // scroll open
                findScrollTopByIndex(index)
            }
        }
    }

    /**
     * 0: topic
     * 1: question number (with children) or answer
     * 2: answer (with children) or analyze
     * 3: analyze (with children)
     */
    private fun onScrollChangeByScrollY(scrollY: Int, isScrollBottom: Boolean) {

        // Each helper returns a tab index, or -1 when scrollY is outside its section; boundaries
        // are strict, so a y exactly equal to the topic bottom matches none of the middle helpers.
        fun isTopicRange(y: Int) = if (y < topicRect().bottom) {
            0
        } else {
            -1
        }

        fun isQuesNumRange(y: Int) = if (y > topicRect().bottom && y < answerRect().top && !isScrollBottom) {
            if (qModel.hasChild()) {
                1
            } else {
                -1
            }
        } else {
            -1
        }

        fun isAnswerRange(y: Int) = if (qModel.hasChild()) {
            if (y > answerRect().top && y < analyzeRect().top && !isScrollBottom) {
                2
            } else {
                -1
            }
        } else {
            if (y > topicRect().bottom && y < analyzeRect().top && !isScrollBottom) {
                1
            } else {
                -1
            }
        }

        // Matches any y at or below the analysis top, and also matches whenever the view is
        // scrolled to the bottom, regardless of y.
        fun isAnalyzeRange(y: Int) = if (y < analyzeRect().top && !isScrollBottom) {
            -1
        } else {
            if (qModel.hasChild()) {
                3
            } else {
                2
            }
        }

        // Runs the action and returns false (stop) for a real index; for -1 it returns true so the
        // next check runs.
        fun Int.ifRange(function: (Int) -> Unit): Boolean =
            if (this != -1) {
                function.invoke(this)
                false
            } else {
                true
            }

        // Runs only while the chain is still true and its own index is not -1; otherwise it passes
        // true along or, after a match, returns false to stop.
        fun Boolean.elseRange(item: Int, function: (Int) -> Unit): Boolean =
            if (!this || item == -1) {
                this
            } else {
                function.invoke(item)
                false
            }

        // The first section that matches wins. For example, with no children, a topic bottom of
        // 400, an analysis top of 1500 and scrollY 800: the topic and question-number checks give
        // -1, the answer check gives 1, and the analysis check is skipped.
        isTopicRange(scrollY)
            .ifRange { item ->
                changeCurrentItem(item, false, false)
            }
            .elseRange(isQuesNumRange(scrollY)) { item ->
                changeCurrentItem(item, false, false)
            }
            .elseRange(isAnswerRange(scrollY)) { item ->
                changeCurrentItem(item, false, false)
            }
            .elseRange(isAnalyzeRange(scrollY)) { item ->
                changeCurrentItem(item, false, false)
            }
    }

    /**
     * Target tops come from the rect functions; with the default empty Rect every index scrolls to
     * 0.
     */
    private fun findScrollTopByIndex(index: Int) {
        isEnableScrollChange = false
        scrollLayout?.let {
            when (index) {
                3 -> {
                    it.scrollTo(0, analyzeRect().top)
                }
                2 -> {
                    // With children, index 2 is the answer section; without children, index 2 is
                    // the analysis, which matches the index table above.
                    if (qModel.hasChild()) {
                        it.scrollTo(0, answerRect().top)
                    }
                    if (!qModel.hasChild()) {
                        it.scrollTo(0, analyzeRect().top)
                    }
                }
                1 -> {
                    if (qModel.hasChild()) {
                        it.scrollTo(0, quesNumRect().top)
                    }
                    if (!qModel.hasChild()) {
                        it.scrollTo(0, answerRect().top)
                    }
                }
                0 -> {
                    it.scrollTo(0, topicRect().top)
                }
            }
        }
        // View.scrollTo reports onScrollChanged synchronously, so by this point the programmatic
        // scroll has already been ignored by the listener.
        isEnableScrollChange = true
    }

    /**
     * Defaults are all-zero rects; subclasses return section bounds in the scroll child's
     * coordinates so they compare with scrollY.
     */
    open fun topicRect() = Rect()

    open fun quesNumRect(): Rect = Rect()

    open fun answerRect(): Rect = Rect()

    open fun analyzeRect(): Rect = Rect()

    /**
     * Uses the view's position relative to its parent, so it matches scroll coordinates only for
     * direct children of the scroll content.
     */
    open fun View.viewRect(): Rect {
        return Rect(left, top, right, bottom)
    }

    // -------公共处理-----end--------

    // ----------------------------解析选项----------start-----------------------------------------

    private fun setResolveOption(option: QuestionOption) {
        answerOptionLayout?.let {
            it.setNewAnswer(
                option.optionList,
                true,
                option.right,
                option.userSign,
                option.excludeList
            )
            // The right-answer text is built lazily as spans by a SpanUtils receiver.
            it.setRightAnswer {
                createResolveAnswer(option).create()
            }
            it.setQuesStatistics(option)
        }
    }

    /**
     * The correct answer is always shown in green. Outside search collections, the user's answer
     * follows: a "not answered" text if empty, otherwise green when equal to the correct one and
     * red when not, e.g. right "B" and user "C" gives red. A null right shows as empty and never
     * equals the user's answer.
     */
    protected open fun SpanUtils.createResolveAnswer(option: QuestionOption): SpanUtils {
        return append(getString(R.string.ques_right_answer))
            .append(option.right ?: "")
            .setForegroundColor(getColor(R.color.colorGreen))
            .apply {
                if (!option.isSearchCollection) {
                    if (option.userSign.isEmpty()) {
                        append(getString(R.string.ques_your_not_sign))
                    } else {
                        append(getString(R.string.ques_your_answer))
                            .append(option.userSign)
                            .setForegroundColor(
                                if (option.right == option.userSign) {
                                    getColor(R.color.colorGreen)
                                } else {
                                    getColor(R.color.colorRed)
                                }
                            )
                    }
                }
            }
    }

    private fun setResolveQuesTopic(questionBasic: QuestionBasic) {
        quesTopicView?.let {
            it.setQuesTopicTag(
                questionBasic.difficultyLevel,
                questionBasic.difficultyName,
                questionBasic.questionTypeName,
                questionBasic.canSplit()
            )
            // Trims trailing whitespace, applies lineUpEnd and strips U+00AD soft hyphens before
            // rendering.
            it.setContent(
                questionBasic.topicContent.trimEnd().toString().lineUpEnd().replace("\u00ad", ""),
                true
            )
        }
    }

    // ----------------------------解析选项----------end-----------------------------------------

    override fun onResume() {
        super.onResume()
        // The first resume calls only onFirstVisible and does not notify qModel; each later resume
        // calls onVisible and qModel.onVisible(true), while every pause sends false.
        if (isFirstLoad) {
            onFirstVisible()
            isFirstLoad = false
        } else {
            onVisible()
            qModel.onVisible(true)
        }
    }

    protected open fun onFirstVisible() {
    }

    protected open fun onVisible() {
    }

    override fun onPause() {
        super.onPause()
        onInVisible()
        qModel.onVisible(false)
    }

    protected open fun onInVisible() {
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        videoImpl?.release()
        videoImpl = null
    }

    /**
     * Built once per fragment; the loading callback shows or hides the dialog only when the host
     * is a BaseMvpActivity, and free course applications are forwarded as events.
     */
    internal fun getVideoImpl(): VideoAnalyzeImpl {
        if (videoImpl == null) {
            videoImpl = VideoAnalyzeImpl(this)
            videoImpl?.onLoading = {
                (activity as? BaseMvpActivity<*>)?.run {
                    if (it) {
                        showLoadingDialog()
                    }
                    if (!it) {
                        hideLoadingDialog()
                    }
                }
            }
            videoImpl?.onFreeApplyCourse = {
                OCRIntentEvent.OnPurchasedVideoCourse(it).send()
            }
        }
        // Non-null here because it was either assigned just above or already existed.
        return videoImpl!!
    }

    /**
     * Also cleared in onDestroyView, so a view recreated from the back stack counts as a repeat
     * visit rather than a first one.
     */
    private var isFirstLoad = true

    override fun onDestroyView() {
        super.onDestroyView()
        isFirstLoad = false
    }

    // ----------view model event---------

    protected open fun onTranslate(text: String) {}

    protected open fun onReadQuesMarker(
        text: String,
        isCancel: Boolean,
        start: Int,
        end: Int
    ) {
    }

    /**
     * Routes any intent event to the shared view model, which does the actual handling.
     */
    protected fun <T : OCRIntentEvent> T.send() {
        viewModel.handleIntentEvent(this)
    }

    @JvmName("sendEvent") protected fun send(event: OCRIntentEvent) = event.send()

    /**
     * Reads the "model_data" parcelable from the arguments, using the typed getParcelable on
     * Android 13 and later; it returns null when there are no arguments.
     */
    protected inline fun <reified T : Parcelable> fetchModelData(): T? {
        return arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("model_data", T::class.java)
            } else {
                it.getParcelable("model_data")
            }
        }
    }
}

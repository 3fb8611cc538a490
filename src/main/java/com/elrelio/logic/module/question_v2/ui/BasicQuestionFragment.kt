/*
 * Abstract base fragment for one question page; subclasses supply the layout, the question model
 * and the views. In onViewCreated it binds to the activity's shared QuestionBankViewModel,
 * registers with EventBus, gets the model from the subclass, subscribes to state flows, wires view
 * listeners, and then loads data. Each QuestionState is routed to a handler that draws the page
 * either in answer mode (options can be picked and question timing runs) or resolve mode (options
 * locked, right answer, analysis and comments shown). viewModel and qModel must be assigned before
 * handleFlowState and initView, because their callbacks read both.
 */
package com.elrelio.logic.module.question_v2.ui

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider

import com.elneren.common.ext.lineUpEnd
import com.elneren.common.ext.visible
import com.elneren.common.util.getColor
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.question.v2.QuesCommentView
import com.elrelio.logic.module.question.v2.TranslateDialog
import com.elrelio.logic.module.question.v2.topic.OnTextSelectionActionCallBack
import com.elrelio.logic.module.question.v2.topic.QuesTopicView
import com.elrelio.logic.module.question_v2.model.QuesOptionEntity
import com.elrelio.logic.module.question_v2.model.isClozeQuesType
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.utils.asOptionEntity
import com.elrelio.logic.module.question_v2.utils.subscribeState
import com.elrelio.logic.module.question_v2.utils.VideoAnalyzeImpl
import com.elrelio.logic.module.question_v2.view.AnswerOptionLayoutV2
import com.elrelio.logic.module.question_v2.view.QuesAnalyzeViewV2
import com.elrelio.logic.module.question_v2.view.QuestionBankTitle
import com.elrelio.logic.module.question_v2.viewmodel.QBIntentEvent
import com.elrelio.logic.module.question_v2.viewmodel.QuesComment
import com.elrelio.logic.module.question_v2.viewmodel.QuesFuncState
import com.elrelio.logic.module.question_v2.viewmodel.QuestionBankViewModel
import com.elrelio.logic.module.question_v2.viewmodel.QuestionBasic
import com.elrelio.logic.module.question_v2.viewmodel.QuestionOption
import com.elrelio.logic.module.question_v2.viewmodel.QuestionState
import com.elrelio.logic.module.question_v2.viewmodel.UIEffect
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.TranslateBean

import kotlinx.coroutines.flow.filter

import org.simple.eventbus.EventBus

import per.goweii.anylayer.Layer

/**
 * Every view property is an open, nullable val that defaults to null, so each `?.` call is skipped
 * unless a subclass overrides that view.
 */
abstract class BasicQuestionFragment<T : QuestionModel>(
    private val layoutId: Int,
) : Fragment(), OnTextSelectionActionCallBack {
    /**
     * Obtained with requireActivity() as owner, so all question fragments in the same activity
     * share one instance; reading it before onViewCreated throws.
     */
    lateinit var viewModel: QuestionBankViewModel

    lateinit var qModel: T
    /**
     * Chooses between onFirstVisible and onVisible in onResume.
     */
    private var isFirstLoad = true

    protected open val titleLayout: QuestionBankTitle? = null

    protected open val quesTopicView: QuesTopicView? = null

    protected open val answerOptionLayout: AnswerOptionLayoutV2? = null

    protected open val quesDismantleIv: ImageView? = null

    protected open val solveSwitchTv: TextView? = null

    protected open val quesCommentView: QuesCommentView? = null

    protected open val quesAnalyzeView: QuesAnalyzeViewV2? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(QuestionBankViewModel::class.java)
        EventBus.getDefault().register(this)
        // Assigned before handleFlowState and initView, whose callbacks dereference qModel.
        qModel = provideQuestionData()
        handleFlowState()
        initView()
        onLoadData()
    }

    protected open fun initView() {
        titleLayout?.onDoubtCheckedChange = { onChangeDoubt(it) }
        // A single-choice pick stops timing before timeCount is read, so the entity records the
        // time spent; a multi-choice pick leaves timing running while the user keeps choosing.
        answerOptionLayout?.onOptionChangeCallBack = { option, sign, isMulChoice, isUser ->
            if (!isMulChoice) qModel.stopQuestionTiming()
            onCheckOptionCallBack(
                option.asOptionEntity(
                    sign,
                    qModel.timeCount,
                    option.answer,
                    isUser,
                    isMulChoice
                )
            )
        }
        solveSwitchTv?.click { onClickUnfoldResolve() }
        quesDismantleIv?.click { onClickSplitQuesRouter() }
        // Reading videoImpl here creates the video helper on first use.
        quesAnalyzeView?.onStepVideoResolveClick = { videoImpl.invoke(it) }
        quesAnalyzeView?.onStepQuesResolveClick = { QBIntentEvent.OnJumpRecommendQues(it).send() }
    }

    protected open fun handleFlowState() {
        // The pause popup halts timing while it is shown and restarts it when hidden; other states
        // change nothing.
        subscribeState(viewModel.pauseExamPopupFlow) { state ->
            if (QuesFuncState.isShow(state)) qModel.pauseQuestionTiming()
            else if (QuesFuncState.isHide(state)) qModel.startQuestionTiming()
        }
        subscribeState { state ->
            when (state) {
                is QuestionState.QuesAnswerState -> onShouldShowQuestionAnswer(state)

                is QuestionState.QuesResolveState -> onShouldShowQuestionResolve(state)

                is QuestionState.QuesChildState -> onShouldShowQuestionChild(state)

                is QuestionState.AICorrectionInfoState -> onShouldShowAICorrectionInfo(state)

                else -> Unit
            }
        }
        // The selector returns null for any state other than QuesResolveState, and setCommentView
        // treats a null comment as a count of 0.
        subscribeState({ (this as? QuestionState.QuesResolveState)?.questionComment }) {
            setCommentView(it)
        }
        // only the error-reason-saved effect is handled here
        val uiEffectFlow = viewModel.uiEffectFlow
        // launchWhenStarted suspends collection while the fragment is below STARTED. The effect
        // flow comes from the shared view model, so the quesId check makes only the fragment for
        // that question react.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            uiEffectFlow.filter { it is UIEffect.OnSaveQuesErrorReason }.collect {
                val reason = it as UIEffect.OnSaveQuesErrorReason
                if (qModel.questionId == reason.quesId) {
                    quesAnalyzeView?.saveErrorReason()
                    saveErrorReasonSuccess()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Example: the first resume calls onFirstVisible, and every later resume calls onVisible.
        if (isFirstLoad) {
            onFirstVisible()
            isFirstLoad = false
        } else {
            onVisible()
        }
    }

    override fun onPause() {
        super.onPause()
        onInVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Keeps a recreated view from firing onFirstVisible a second time.
        isFirstLoad = false
        translatePopup = null
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        translatePopup = null
        // Frees the video helper; after it is nulled, the videoImpl getter would build a new one.
        videoImplField?.release()
        videoImplField = null
    }

    /**
     * Both selection callbacks forward to open hooks and drop screen coordinates the hooks do not
     * use.
     */
    override fun onMarker(selectedText: String, remarker: Boolean, startIndex: Int, endIndex: Int) {
        onReadQuesMarker(selectedText, remarker, startIndex, endIndex)
    }

    override fun onTranslate(selectedText: String, xOnScreen: Float, yOnScreen: Float) {
        onTranslate(selectedText)
    }

    /**
     * Answer mode: options are editable (forbidden = false), and the split icon appears only when
     * the question can be split.
     */
    protected open fun onShouldShowQuestionAnswer(answer: QuestionState.QuesAnswerState) {
        showContentLayout()
        setTitleLayout(answer.questionBasic, false)
        setQuesTopic(answer.questionBasic, false)
        setOption(answer.questionOption, false)
        quesDismantleIv?.visible(answer.questionBasic.canSplit())
        solveSwitchTv?.visible(false)
    }

    protected open fun onShouldShowQuestionChild(child: QuestionState.QuesChildState) {
        showContentLayout()
    }

    /**
     * Resolve mode: options are locked, and the right answer, analysis and comments are shown.
     */
    protected open fun onShouldShowQuestionResolve(resolve: QuestionState.QuesResolveState) {
        showContentLayout()
        setTitleLayout(resolve.questionBasic, true)
        setQuesTopic(resolve.questionBasic, true)
        quesDismantleIv?.visible(false)
        setOption(resolve.questionOption, true)
        setAnalyze(resolve, true)
        solveSwitchTv?.visible(false)
        quesCommentView?.visible(true)
        setCommentView(resolve.questionComment)
    }

    protected open fun onShouldShowAICorrectionInfo(info: QuestionState.AICorrectionInfoState) {
        showContentLayout()
    }

    private fun setAnalyze(
        resolve: QuestionState.QuesResolveState,
        aiAnswer: Boolean,
    ) {
        val parentType = resolve.questionBasic.parentQuesType
        val type = qModel.questionType
        quesAnalyzeView?.apply {
            // The AI answer is enabled only when the subject string equals "1" or "2".
            showAIAnswer(resolve.questionId, resolve.subject == "1" || resolve.subject == "2")
            setFromBack(resolve.paperName)
            setExamPoint(resolve.knowSpecialName)
            // The lambda reports whether an analysis video exists, and only then passes the state
            // and container to the video helper.
            setVideoInVideoContainer {
                val isAnalyze = resolve.analysisVideo != null
                if (isAnalyze) videoImpl.invoke(resolve, it)
                isAnalyze
            }
            setSplitQuesImage(resolve.questionBasic.splitQuesRouter)
            // A non-empty step list shows step-by-step analysis; a null or empty one falls back to
            // the plain analysis text.
            if (resolve.stepResolveList.isNullOrEmpty()) setAnswerAnalyze(resolve.analysis)
            else setStepAnalyze(resolve.stepResolveList)
            visible(aiAnswer)
        }
    }

    private var videoImplField: VideoAnalyzeImpl? = null

    /**
     * Built lazily and kept until onDestroy. Loading toggles the activity's dialog only when the
     * host is a BaseMvpActivity, and free-course requests go to the view model as an intent event.
     */
    internal val videoImpl: VideoAnalyzeImpl
        get() {
            if (videoImplField == null) {
                videoImplField = VideoAnalyzeImpl(this)
                videoImplField?.onLoading = { state ->
                    val activity = activity
                    if (activity is BaseMvpActivity<*>) {
                        if (state) activity.showLoadingDialog()
                        if (!state) activity.hideLoadingDialog()
                    }
                }
                videoImplField?.onFreeApplyCourse = { viewModel.handleIntentEvent(QBIntentEvent.OnPurchasedVideoCourse(it)) }
            }
            // Non-null here, because the branch above assigns the field whenever it is null.
            return videoImplField!!
        }

    /**
     * forbidden doubles as the resolve flag: only locked options also get the right-answer line
     * and the answer statistics.
     */
    private fun setOption(option: QuestionOption, forbidden: Boolean) {
        answerOptionLayout?.apply {
            setNewAnswer(
                option.optionList,
                forbidden,
                option.right,
                option.userSign,
                option.excludeList
            )
            if (forbidden) {
                setRightAnswer { createResolveAnswer(option).create() }
                setQuesStatistics(option)
            }
        }
    }

    private fun setQuesTopic(questionBasic: QuestionBasic, isResolve: Boolean) {
        quesTopicView?.apply {
            setQuesTopicTag(
                questionBasic.difficultyLevel,
                questionBasic.difficultyName,
                questionBasic.questionTypeName,
                questionBasic.canSplit()
            )
            // Trailing whitespace is trimmed, lineUpEnd is applied, and soft hyphens (U+00AD) are
            // removed before display.
            setContent(
                questionBasic.topicContent.trimEnd().lineUpEnd().replace("\u00AD", ""),
                isResolve
            )
            setIsTextSelectable(canTextSelection())
            setTextSelectionActionCallBack(this@BasicQuestionFragment)
        }
    }

    /**
     * @describe : 是否可以选择文本
     * @return 默认完形填空或科目 3 可以选择文本
     * */
    protected open fun canTextSelection(): Boolean {
        // True for cloze question types or when the static subject is 3; if fetchStatic() returns
        // null, only the question type decides.
        return isClozeQuesType(qModel.questionType) || viewModel.fetchStatic()?.subject() == 3
    }

    /**
     * Appends the right answer in green, or empty text when it is null. Unless this is a search
     * collection, it then adds either the not-answered text or the user's answer, green if it
     * equals the right answer. Example: right "A" and userSign "B" gives a red "B".
     */
    protected open fun SpanUtils.createResolveAnswer(questionOption: QuestionOption): SpanUtils {
        append(getString(R.string.ques_right_answer))
            .append(questionOption.right?:"").setForegroundColor(getColor(R.color.colorGreen))
        if (!questionOption.isSearchCollection) {
            if(questionOption.userSign.isEmpty()){
                append(getString(R.string.ques_your_not_sign))
            }else{
                append(getString(R.string.ques_your_answer))
                    .append(questionOption.userSign)
                    .setForegroundColor(
                        if (questionOption.right == questionOption.userSign)
                            getColor(R.color.colorGreen) else getColor(
                            R.color.colorRed
                        )
                    )
            }
        }
        return this
    }

    /**
     * Hook called after the analysis view saves an error reason for this fragment's question.
     */
    protected open fun saveErrorReasonSuccess() {

    }

    private var translatePopup: TranslateDialog? = null

    /**
     * One dialog is reused across calls until it is dismissed; onDismissed clears the field, so
     * the next call builds a fresh one.
     */
    fun showTranslatePopup(translate: TranslateBean) {
        if (translatePopup == null) {
            translatePopup = TranslateDialog(requireActivity()).apply {
                onDismissListener(object : Layer.OnDismissListener {
                    override fun onDismissing(layer: Layer) {

                    }

                    override fun onDismissed(layer: Layer) {
                        translatePopup = null
                    }
                })
            }
        }
        translatePopup ?: return
        translatePopup!!.translate = translate
        translatePopup!!.show()
    }

    /**
     * The doubt checkbox is shown only in answer mode; in resolve mode its state is still set but
     * hidden.
     */
    private fun setTitleLayout(questionBasic: QuestionBasic, isResolve: Boolean) {
        titleLayout?.apply {
            setDoubt(questionBasic.isDoubt)
            visibleDoubt(!isResolve)
            set(qModel.index, qModel.totalCount, questionBasic.questionName)
            setRightView(false)
        }
    }

    private fun setCommentView(comment: QuesComment?) {
        quesCommentView?.apply {
            // The question id comes from the model, so comments bind to the current question even
            // when comment is null.
            setCommentDataV2(qModel.questionId, comment?.count?:0, comment)
        }
    }

    fun fetchModel(): QuestionModel = qModel

    fun getDoubtView(): CheckBox? = titleLayout?.doubtView()

    /**
     * Returns -1 when the static info is unavailable.
     */
    fun subjectId(): Int = viewModel.fetchStatic()?.subject() ?: -1

    protected fun hideKeyboard() {
        (activity as? QuestionBankActivity)?.hideKeyboard()
    }

    /**
     * Reads the "model_data" argument. API 33 and above use the typed getParcelable overload, and
     * older versions use the untyped one.
     */
    protected inline fun <reified T : Parcelable> fetchModelData(): T? {
        if (Build.VERSION.SDK_INT >= 33) {
            return arguments?.getParcelable("model_data", T::class.java)
        }
        return arguments?.getParcelable<T>("model_data")
    }

    /**
     * Lets subclasses write event.send() to pass intent events to the shared view model.
     */
    protected fun <T : QBIntentEvent> T.send() {
        viewModel.handleIntentEvent(this)
    }

    @JvmName("sendEvent") protected fun send(event: QBIntentEvent) = event.send()

    /**
     * ###########################################################
     * open event
     * */
    protected open fun onChangeDoubt(doubt: Boolean) {}

    /**
     * Receives each option change, already converted to an entity carrying sign, elapsed time,
     * answer, user flag and multi-choice flag.
     */
    protected open fun onCheckOptionCallBack(answer: QuesOptionEntity) {}

    protected open fun onReadQuesMarker(
        selectedText: String,
        isRemarker: Boolean,
        startIndex: Int,
        endIndex: Int,
    ) {

    }

    protected open fun onTranslate(selectedText: String) {}

    protected open fun onClickUnfoldResolve() {}

    protected open fun onClickSplitQuesRouter() {}

    /**
     * Called first by every state handler, so subclasses can swap a loading view for the content.
     */
    protected open fun showContentLayout() {}


    /**
     * ###########################################################
     * fetch data
     * */
    abstract fun provideQuestionData(): T

    /**
     * ###########################################################
     * load data
     * */
    protected open fun onLoadData() {}

    /**
     * Runs once per fragment instance, on its first resume.
     */
    protected open fun onFirstVisible() {}

    protected open fun onVisible() {}

    /**
     * Runs on every pause, matching onVisible and onFirstVisible on resume.
     */
    protected open fun onInVisible() {}
}

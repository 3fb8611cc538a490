/*
 * Hosts the question-bank screen: a ViewPager of question pages with a toolbar of function
 * buttons, a pause overlay and an answer sheet. User actions, bus events and lifecycle events are
 * all turned into QBIntentEvent objects and passed to QuestionBankViewModel through send. The view
 * model answers through state flows that drive toolbar visibility, clickability and icons, and
 * through presenter callbacks such as providePageModel and onSwitchNextQuestion. The view model
 * must be created before anything calls send. The pause controller and answer sheet are built in
 * initView, and back presses close them before the exit alert is shown.
 */
package com.elrelio.logic.module.question_v2.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider

import com.elneren.common.ext.color
import com.elneren.common.ext.visible
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.click
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.module.player.utils.OnBackCallback
import com.elrelio.logic.module.question_v2.constracts.QuestionBankMvpView
import com.elrelio.logic.module.question_v2.constracts.QuestionBankPresenter
import com.elrelio.logic.module.question_v2.model.IQuestion
import com.elrelio.logic.module.question_v2.model.QuestionModel
import com.elrelio.logic.module.question_v2.model.clearVisibleQuesId
import com.elrelio.logic.module.question_v2.utils.QuestionFragmentLifecycleCallbacks
import com.elrelio.logic.module.question_v2.utils.QuestionViewPageCallback
import com.elrelio.logic.module.question_v2.utils.createVpAdapter
import com.elrelio.logic.module.question_v2.utils.subscribeState
import com.elrelio.logic.module.question_v2.view.AnswerSheetControllerV2
import com.elrelio.logic.module.question_v2.view.MakeQuesPauseController
import com.elrelio.logic.module.question_v2.viewmodel.QBIntentEvent
import com.elrelio.logic.module.question_v2.viewmodel.QuesFuncState
import com.elrelio.logic.module.question_v2.viewmodel.QuestionBankViewModel
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.service_lib.api.bean.LoginLaterExtData

import kotlin.LazyThreadSafetyMode

import kotlinx.android.synthetic.main.activity_question.*
import kotlinx.coroutines.flow.Flow

import org.simple.eventbus.Subscriber

class QuestionBankActivity : BaseMvpActivity<QuestionBankPresenter>(),
    QuestionBankMvpView, LifecycleEventObserver, IQuestion {

    /**
     * Registered recursively on the fragment manager, so it also sees child fragments; it is also
     * used to close the AI guide popup before login-gated actions.
     */
    private val fragmentLifecycleCallback = QuestionFragmentLifecycleCallbacks()
    private lateinit var viewModel: QuestionBankViewModel

    private var pauseController: MakeQuesPauseController? = null

    private var answerSheetController: AnswerSheetControllerV2? = null

    /**
     * A set callback handles exactly one back press and is then cleared.
     */
    private var onBackCallback: OnBackCallback? = null // 后退键回调
    /**
     * Number of pages the pager keeps alive on each side of the current one.
     */
    private val MAX_OFFSET_LIMIT_DEFAULT: Int = 5

    /**
     * Created on first use on the main thread, so no synchronisation is used. Reaching past the
     * last page opens the answer sheet, and each page change closes the keyboard and reports the
     * new index.
     */
    private val viewPageCallback: QuestionViewPageCallback by lazy(LazyThreadSafetyMode.NONE) {
        QuestionViewPageCallback(false).apply {
            onLastScrolled = { onShowAnswerSheet() }

            onPageSelected = {
                hideKeyboard()
                send(QBIntentEvent.OnPageChanged(viewPage.currentItem))
            }
        }
    }

    override fun provideViewRes(): Int = R.layout.activity_question

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate because send and funcViewClick read this lateinit field,
        // and reading it while still unset throws.
        viewModel = ViewModelProvider(this).get(QuestionBankViewModel::class.java)

        super.onCreate(savedInstanceState)

        lifecycle.addObserver(this)

        registerFragmentLifecycle()

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // run returns Unit here, so the elvis branch runs only when no callback is set.
                onBackCallback?.run {
                    onBack()
                    onBackCallback = null
                } ?: onBack()
            }
        })
    }

    override fun onDestroy() {
        lifecycle.removeObserver(this)
        clearVisibleQuesId()
        unregisterFragmentLifecycle()
        viewPage?.unregisterOnPageChangeCallback(viewPageCallback)
        super.onDestroy()
    }

    override fun providePresenter(): QuestionBankPresenter =
        presenter ?: QuestionBankPresenter(this)

    override fun parseParam() {
        send(QBIntentEvent.ParseIntent(intent))
    }

    override fun initView() {
        initControllerView()

        tv_back.click { onBack() }
        funcViewClick(iv_exam_count_time, click = { send(QBIntentEvent.OnMakeQuesPause) }, needLogin = false)
        funcViewClick(btn_submit, "交卷", { send(QBIntentEvent.OnSubmitAction) }, needLogin = false)
        funcViewClick(iv_draft_paper, "草稿纸", { send(QBIntentEvent.OnDraftPaper(viewPage.currentItem)) }, needLogin = false)
        funcViewClick(iv_ques_collect, "题库收藏", { send(QBIntentEvent.OnCollectQues(viewPage.currentItem)) })
        funcViewClick(iv_exam_share, "分享做题", click = { send(QBIntentEvent.OnShowShareDialog(viewPage.currentItem)) })
        funcViewClick(iv_exam_feed_back, "题目反馈", { send(QBIntentEvent.OnFeedBack(viewPage.currentItem)) })
    }

    /**
     * With needLogin, checkLoginEV gates the action and runs the reporting lambda. Without it, a
     * plain click listener reports and then acts, skipping the popup and keyboard cleanup.
     * resolveExam is read once, when the listener is set up, and not on each click.
     */
    private fun <T : View> funcViewClick(
        view: T,
        clickName: String = "",
        click: (T) -> Unit,
        needLogin: Boolean = true
    ) {
        val resolveExam = viewModel.fetchStatic()?.isResolve() == true
        val eventName = if (resolveExam) "题目解析页" else "题目作答页"
        if (needLogin) {
            view.checkLoginEV(eventName, null, {
                // In answering mode "交卷" is reported with false. Any other non-empty name is
                // reported with the current mode. An empty name, such as for the timer view,
                // reports nothing.
                if ("交卷" == clickName && !resolveExam) {
                    MBA_Click.reportQuesBankFunClick(false, clickName)
                } else if (clickName.isNotEmpty()) {
                    MBA_Click.reportQuesBankFunClick(resolveExam, clickName)
                }
            }) {
                fragmentLifecycleCallback.hideAIGuidePopup()
                hideKeyboard()
                click.invoke(view)
            }
        }

        if (!needLogin) {
            view.setOnClickListener {
                if ("交卷" == clickName && !resolveExam) {
                    MBA_Click.reportQuesBankFunClick(false, clickName)
                } else if (clickName.isNotEmpty()) {
                    MBA_Click.reportQuesBankFunClick(resolveExam, clickName)
                }
                click.invoke(view)
            }
        }
    }

    override fun loadData() {
        viewModel.handleIntentEvent(QBIntentEvent.OnLoadQuesBank(providePresenter()))

        viewModel.examTimeState.apply {

            // The pair holds the timer text and a warning flag. Empty text hides the view, and a
            // true flag turns the text to the error colour.
            subscribeState(this) {
                iv_exam_count_time.visible(it.first.isNotEmpty())
                iv_exam_count_time.text = it.first
                if (it.second) {
                    iv_exam_count_time.setTextColor(color(R.color.colorErrorQues))
                } else {
                    iv_exam_count_time.setTextColor(color(R.color.mba_primary_text_color))
                }
            }
        }

        // The when has no else branch, so a state matching none of the three checks leaves the
        // current icon in place.
        setFuncView(btn_submit, viewModel.submitFlow) { view, state ->
            when {
                QuesFuncState.isNormal(state) -> {
                    view.setImageResource(R.drawable.ic_exam_draft)
                }

                QuesFuncState.isSubmitAI(state) -> {
                    view.setImageResource(R.drawable.ic_ai_exam_draft)
                }

                QuesFuncState.isSubmitResolve(state) -> {
                    view.setImageResource(R.drawable.ic_exam_draft_resolve)
                }
            }
        }

        setFuncView(iv_ques_collect, viewModel.collectFlow) { view, state ->
            view.setImageResource(if (QuesFuncState.isChecked(state)) R.drawable.ic_exam_collect_checked else R.drawable.ic_exam_collect_noraml)
        }

        setFuncView(iv_exam_share, viewModel.shareFlow)

        setFuncView(iv_draft_paper, viewModel.draftPaperFlow)

        setFuncView(iv_exam_feed_back, viewModel.feedbackFlow)

        handleEffect(viewModel)
    }

    /**
     * Each Int state is a set of flags. Visibility comes from isVisible and clickability from
     * disabled. The submit button is left out of the clickability check, so it stays clickable in
     * every state. An optional block then applies view-specific changes such as icons.
     */
    private fun <T : View> setFuncView(view: T, stateFlow: Flow<Int>, block: ((T, Int) -> Unit)? = null) {
        subscribeState(stateFlow) {
            view.visible(QuesFuncState.isVisible(it))
            if (view.id != R.id.btn_submit) {
                view.isClickable = !QuesFuncState.disabled(it)
            }
            block?.invoke(view, it)
        }
    }

    override fun finalSetup() {
        viewPage.registerOnPageChangeCallback(viewPageCallback)

        // Swiping past the last page is off only when the exam is in resolve mode and holds a
        // single subjective question. For example, resolve plus single subjective gives !true ||
        // !true = false.
        viewModel.fetchStatic { static ->
            static ?: return@fetchStatic
            viewPageCallback.isEnableLastScroll = !static.isResolve() || !static.isSingleSubjective()
        }
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {

            144 -> {
                (event.obg as? Int)?.let {
                    send(QBIntentEvent.OnPurchasedVideoCourse(it))
                }
            }

            BusEvent.EVENT_LOGIN_SUCCESS -> {
                // A missing or differently typed payload is still sent, as null.
                val extData = event.obg as? LoginLaterExtData
                send(QBIntentEvent.OnRefreshAICorrection(extData))
            }
        }
    }

    override fun useEventBus(): Boolean = true

    /**
     * 用于处理 lifecycles 相关事件
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Guards against reading the lateinit view model before it is set.
        if (::viewModel.isInitialized) {
            viewModel.handleLifecycleEvent(event)
        }
    }

    /**
     * 主观题 OCR 状态变化
     */
    override fun onSubjectiveOCRStateChange(state: Int) {
        send(QBIntentEvent.OnSubjectiveOCRStateChange(state))
    }

    override fun providePageModel(list: List<QuestionModel>, lastIndex: Int) {
        // The adapter must be set before setCurrentItem so the restored index refers to existing
        // pages. The jump is made without animation.
        viewPage.setAdapter(createVpAdapter(list, this@QuestionBankActivity))
        viewPage.offscreenPageLimit = MAX_OFFSET_LIMIT_DEFAULT
        // Handing the list to the page callback lets it tell when the last page has been scrolled
        // past.
        viewPageCallback.setModelList(list)
        viewPage.setCurrentItem(lastIndex, false)
    }

    override fun fetchSaveInstanceStateFlag(): Boolean = false

    override fun onSwitchoverResolve() {
    }

    private fun exitAlert() {
        send(QBIntentEvent.OnExitAlert)
    }

    override fun onShowAnswerSheet() {
        hideKeyboard()
        answerSheetController?.show()
    }

    fun refreshAICorrectionCount(aiSurplusCount: Int) {
        answerSheetController?.refreshAICorrectionCount()
    }

    fun refreshAICorrectionText(aiSurplusStr: String) {
        answerSheetController?.refreshAICorrectionText(aiSurplusStr)
    }

    fun setBackCallBack(callback: OnBackCallback) {
        onBackCallback = callback
    }

    override fun onSwitchNextQuestion(nextIndex: Int) {
        viewPage.run {
            // The 200 ms delay lets the current page settle before the smooth scroll to the next
            // question.
            postDelayed({ setCurrentItem(nextIndex, true) }, 200)
        }
    }

    fun fetchSubmitView(): View {
        return btn_submit
    }

    /**
     * Back closes overlays in a fixed order: the pause overlay, then the answer sheet. Only when
     * neither is shown does it ask for the exit alert.
     */
    private fun onBack() {
        hideKeyboard()
        pauseController?.run {
            if (isShown()) {
                hide();return
            }
        }
        answerSheetController?.run {
            if (isShown()) {
                hide();return
            }
        }
        exitAlert()
    }

    private fun initControllerView() {
        pauseController = fv_exam_pause.run {
            MakeQuesPauseController(this)
        }.apply {
            // Showing the pause overlay sends ON_STOP and hiding it sends ON_START, both flagged
            // true, so the view model treats pause like leaving and returning to the screen.
            onHide = { viewModel.handleLifecycleEvent(Lifecycle.Event.ON_START, true) }
            onShow = { viewModel.handleLifecycleEvent(Lifecycle.Event.ON_STOP, true) }
        }

        answerSheetController = fv_answer_sheet.run {
            // The answer sheet receives the static exam data as it is at this moment, not later
            // updates.
            AnswerSheetControllerV2(this, viewModel.fetchStatic())
        }.apply {
            // Submissions from the answer sheet always pass true as the third argument.
            onSubmit = { mode, isTimeout -> send(QBIntentEvent.OnSubmit(mode, isTimeout, true)) }
            onIndexChecked = { index, indexInPager -> send(QBIntentEvent.OnSwitchQues(index, indexInPager)) }
        }
    }

    fun showPauseController(totalQuesCount: Int, unSignQuesCount: Int) {
        pauseController?.show(totalQuesCount, unSignQuesCount)
    }

    private fun registerFragmentLifecycle() {
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallback, true)
    }

    private fun unregisterFragmentLifecycle() {
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallback)
    }

    fun hideKeyboard() {
        KeyboardUtils.hideSoftInput(this)
        // Moving focus to the first child of the content root takes focus away from any input
        // field that still holds it.
        findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.requestFocus()
    }

    private fun <T : QBIntentEvent> send(event: T) =
        viewModel.handleIntentEvent(event)

}

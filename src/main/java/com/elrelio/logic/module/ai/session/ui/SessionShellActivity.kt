/*
 * Runs the AI session screen as a thin view shell. Taps and callbacks from the title, content,
 * input, business-panel and message-list controllers become SessionBusinessIntent values and go to
 * the presenter through handleIntent. The presenter answers through handleBusinessResult, which
 * sends each SessionBusinessResult to a controller, dialog, navigator or the player holder. The
 * controllers are lateinit and only exist once initView has bound the views, so results and
 * callbacks must not arrive before that. Dialogs, the long-press popup and the video player holder
 * are built lazily on first use, and several result types share each of them.
 */
package com.elrelio.logic.module.ai.session.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.lihang.ShadowLayout
import com.elneren.common.ext.clearText
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.dialog.ImagePreviewDialog
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.constracts.AIPlayerHolder
import com.elrelio.logic.module.ai.dialog.AIActionConfirmDialog
import com.elrelio.logic.module.ai.dialog.AIBeforeLeavingContactTeacherDialog
import com.elrelio.logic.module.ai.dialog.AIFeedbackPopup
import com.elrelio.logic.module.ai.dialog.AIMsgFeedbackDialog
import com.elrelio.logic.module.ai.dialog.BuyAiPlusDialog
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.mdoel.AIVideoContent
import com.elrelio.logic.module.ai.mdoel.FilterCardConfig
import com.elrelio.logic.module.ai.mdoel.FilterCardTargetScore
import com.elrelio.logic.module.ai.mdoel.TagItem
import com.elrelio.logic.module.ai.session.adapter.SessionMessageAction
import com.elrelio.logic.module.ai.session.config.EntranceType
import com.elrelio.logic.module.ai.session.config.SessionMode
import com.elrelio.logic.module.ai.session.config.SessionPageConfig
import com.elrelio.logic.module.ai.session.config.SessionPageConfigResolver
import com.elrelio.logic.module.ai.session.constracts.BaseSessionPresenter
import com.elrelio.logic.module.ai.session.constracts.SessionPresenterFactory
import com.elrelio.logic.module.ai.session.constracts.SessionShellView
import com.elrelio.logic.module.ai.session.controller.AIContentController
import com.elrelio.logic.module.ai.session.controller.SessionBusinessPanelController
import com.elrelio.logic.module.ai.session.controller.SessionBusinessPanelState
import com.elrelio.logic.module.ai.session.controller.SessionInputController
import com.elrelio.logic.module.ai.session.controller.SessionInputUiState
import com.elrelio.logic.module.ai.session.controller.SessionMessageListController
import com.elrelio.logic.module.ai.session.controller.SessionTitleController
import com.elrelio.logic.module.ai.session.navigation.SessionNavigator
import com.elrelio.logic.module.ai.session.result.MessageUpdateAction
import com.elrelio.logic.module.ai.session.result.SessionBusinessIntent
import com.elrelio.logic.module.ai.session.result.SessionBusinessResult
import com.elrelio.logic.module.ai.session.result.SessionNavigateCommand
import com.elrelio.logic.module.ai.session.store.SessionScrollCommand
import com.elrelio.logic.module.ai.ui.SchoolSpecialtyIntroActivity
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.AIReasonType

import org.simple.eventbus.Subscriber

/**
 * 会话页 Activity 外壳。
 *
 * 把用户动作转成 Intent 交给 Presenter，并渲染 Presenter 返回的业务结果。
 */
class SessionShellActivity :
    BaseMvpActivity<BaseSessionPresenter>(),
    SessionShellView,
    KeyboardUtils.OnSoftInputChangedListener {

    /**
     * Replaced on every renderPage call from the current SessionMode. Reading it before the first
     * render throws because it is lateinit.
     */
    private lateinit var pageConfig: SessionPageConfig
    /**
     * All five controllers are assigned in initControllers. Presenter results that reach them
     * earlier would fail on an uninitialized lateinit property.
     */
    private lateinit var sessionTitleController: SessionTitleController
    private lateinit var aiContentController: AIContentController
    private lateinit var inputController: SessionInputController
    private lateinit var businessPanelController: SessionBusinessPanelController
    private lateinit var listController: SessionMessageListController

    /**
     * These views are bound in bindViews. The input controller, sendSuccess, inputScoreOutOfRange
     * and the outside-touch check all share them.
     */
    private lateinit var inputEditText: EditText
    private lateinit var inputShadowLayout: ShadowLayout
    /**
     * Looked up inside the content_session container rather than the whole window. Touches on it
     * never hide the keyboard.
     */
    private lateinit var scrollDownButton: ImageView

    private val navigator by lazy { SessionNavigator(this) }
    /**
     * Submits through presenter.feedbackSubmit with the message and the second callback value.
     * provideReasonList fills its reasons, and handleMessageUpdate dismisses it when a like-status
     * update arrives.
     */
    private val msgFeedbackDialog: AIMsgFeedbackDialog by lazy {
        AIMsgFeedbackDialog(this) { msg, so ->
            presenter?.feedbackSubmit(msg, so)
        }
    }

    private val aiActionConfirmDialog: AIActionConfirmDialog by lazy { AIActionConfirmDialog(this) }

    /**
     * In the long-press popup, a tread goes through onMsgItemAction as SessionMessageAction.Tread
     * so the presenter picks the follow-up. A like submits feedback directly with a null second
     * argument.
     */
    private val aiFeedBackPopup: AIFeedbackPopup by lazy {
        AIFeedbackPopup(this).apply {
            onClickTread = { onMsgItemAction(it, SessionMessageAction.Tread) }
            onClickLike = { presenter?.feedbackSubmit(it, null) }
        }
    }

    /**
     * Choosing to contact the teacher becomes an AddTeacher intent. The leave-page callback and
     * key are set again each time ShowBeforeLeavingDialog arrives.
     */
    private val contactTeacherDialog: AIBeforeLeavingContactTeacherDialog by lazy {
        AIBeforeLeavingContactTeacherDialog(this).apply {
            onContactTeacher = { handleIntent(SessionBusinessIntent.AddTeacher(it)) }
        }
    }

    private val buyAiPlusDialog: BuyAiPlusDialog by lazy { BuyAiPlusDialog(this) }
    /**
     * Because the holder is lazy, the presenter cast runs on first access, not when the activity
     * is built. onDestroy always calls reset, so the holder is created then even if no video was
     * ever played.
     */
    private val playerHolder: AIPlayerHolder by lazy {
        AIPlayerHolder(this, presenter as BaseRCPresenter<SessionShellView>)
    }

    /**
     * Closing from the title sends the same Close intent as the back button, so the presenter
     * decides whether to finish or to show the leave dialog.
     */
    private val onSessionTitleListener = object : SessionTitleController.Listener {
        override fun onFinish() {
            handleIntent(SessionBusinessIntent.Close)
        }

        override fun onClickEntrance() {
            // A null entrance type marks the title entrance, as distinct from the typed entrances
            // of the content area and panel.
            handleIntent(SessionBusinessIntent.Entrance(null))
        }
    }

    private val onContentListener = object : AIContentController.Listener {
        override fun onClickEntrance(type: EntranceType) {
            handleIntent(SessionBusinessIntent.Entrance(type))
        }
    }

    private val onSessionInputListener = object : SessionInputController.Listener {
        override fun onClickSend(text: String) {
            // Only the text is sent. The other three SendMsg fields are null for plain typed
            // input.
            handleIntent(SessionBusinessIntent.SendMsg(text, null, null, null))
        }

        override fun onEditChanged(text: String) {
        }
    }

    private val onBusinessPanelListener = object : SessionBusinessPanelController.Listener {
        override fun onClickEntrance(type: EntranceType) {
            handleIntent(SessionBusinessIntent.Entrance(type))
        }

        override fun onDeepThinkingChanged(deepThinking: Boolean) {
            handleIntent(SessionBusinessIntent.DeepThinkingChanged(deepThinking))
        }

        override fun onFilterDialogOpen() {
            handleIntent(SessionBusinessIntent.FilterDialogOpen)
        }

        override fun onFilterDialogClose(config: FilterCardConfig) {
            handleIntent(SessionBusinessIntent.FilterDialogClose(config))
        }

        override fun onFilterTipClick(businessType: Int) {
            // Opens the intro page directly with the business type, without going through the
            // presenter.
            SchoolSpecialtyIntroActivity.start(this@SessionShellActivity, businessType)
        }

        override fun onFilterLabelClick(item: TagItem) {
            // A tag click always sends false and 0 with the tag's type. Compare event 148 in
            // handleEvent, which sends 111, true and the event value.
            handleIntent(SessionBusinessIntent.SchoolBusinessFilter(item.type, false, 0))
        }

        override fun onSetTargetScore(targetScore: FilterCardTargetScore) {
            handleIntent(SessionBusinessIntent.SetTargetScore(targetScore))
        }

        override fun onFilterConfirm(isEdit: Boolean, list: List<TagItem>) {
            handleIntent(SessionBusinessIntent.SchoolFilterConfirm(isEdit, list))
        }

        override fun onPanelLayoutChanged(height: Int) {
            // Passes the panel height to the list so the space below the last message equals the
            // panel's height.
            listController.updateLastItemBottomSpace(height)
        }
    }

    private val onSessionMessageListListener = object : SessionMessageListController.Listener {
        override fun onItemAction(message: AISessionMsg, action: SessionMessageAction) {
            onMsgItemAction(message, action)
        }

        override fun onStreamingStart(message: AISessionMsg) {
            // While a reply streams, input is disabled through the presenter. onStreamingStop
            // hands the finished message back so the presenter can re-enable input.
            handleIntent(SessionBusinessIntent.DisableInput)
        }

        override fun onStreamingStop(message: AISessionMsg) {
            handleIntent(SessionBusinessIntent.StreamingStop(message))
        }

        override fun onVideoNeedPause() {
            playerHolder.pause()
        }

        override fun onLongPressShowFeedBackPopup(msg: AISessionMsg, child: View, rawX: Float, rawY: Float) {
            aiFeedBackPopup.show(msg, child, rawX, rawY)
        }
    }

    override fun providePresenter(): BaseSessionPresenter {
        // The mode read from the launching Intent picks which presenter implementation the factory
        // builds. The same presenter then serves the whole screen.
        return SessionPresenterFactory.create(SessionNavigator.resolveMode(intent), this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unregister call in onDestroy, which passes the window rather than the
        // activity.
        KeyboardUtils.registerSoftInputChangedListener(this, this)
    }

    override fun onDestroy() {
        // The player is reset before super.onDestroy so its resources are released while the
        // activity is still alive.
        playerHolder.reset()
        super.onDestroy()
        KeyboardUtils.unregisterSoftInputChangedListener(window)
    }

    override fun onBackPressed() {
        // super is deliberately not called. The presenter replies with FinishPage or
        // ShowBeforeLeavingDialog, and handleBusinessResult acts on that reply.
        handleIntent(SessionBusinessIntent.Close)
    }

    override fun provideViewRes(): Int = R.layout.activity_session_shell

    override fun useEventBus(): Boolean = true

    override fun parseParam() {
        // Gives the presenter the navigator together with the launch Intent so it can read
        // parameters and later issue navigation.
        presenter?.parseParam(navigator, intent)
    }

    override fun initView() {
        bindViews()
        initControllers()
    }

    override fun loadData() {
        presenter?.startSession()
    }

    /**
     * 处理键盘高度变化。
     */
    override fun onSoftInputChanged(height: Int) {
        // The content root is resized for the keyboard first, then the presenter is told the same
        // height, for example 0 when the keyboard closes.
        aiContentController.updateRootHeight(height)
        presenter?.onKeyboardChange(height)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is checked, and only while the presenter reports the keyboard as
            // shown. A first touch outside the input area therefore clears focus and hides the
            // keyboard once.
            if (presenter?.isPopKeyBoard == true && shouldHideKeyboard(event)) {
                currentFocus?.clearFocus()
                inputEditText.clearFocus()
                KeyboardUtils.hideSoftInput(this)
            }
        }
        // The event is always passed on, so the touched view still gets its click even when the
        // keyboard is dismissed.
        return super.dispatchTouchEvent(event)
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        when (event.eventId) {
            // The safe cast means a non-Int payload is ignored, and no update is made for it.
            144 -> {
                (event.obg as? Int)?.let {
                    handleMessageUpdate(MessageUpdateAction.UpdateVideoBuyStatus(it))
                }
            }

            BusEvent.EVENT_UPDATE_USER_PROFILE -> {
                handleIntent(SessionBusinessIntent.RefreshAiCount)
            }

            BusEvent.EVENT_BACKGROUND_SURVEY_FROM_SESSION -> {
                // The payload is read as an Int and sent as the third filter argument, with 111
                // and true as the fixed first two.
                val intValue = event.obg as Int
                handleIntent(SessionBusinessIntent.SchoolBusinessFilter(111, true, intValue))
            }
        }
    }

    /**
     * 根据会话模式渲染标题和内容区状态。
     */
    override fun renderPage(mode: SessionMode, status: Int) {
        // Called directly by the presenter and also through the RenderPage result. In both cases
        // the title uses the resolved config and the content area uses the status.
        pageConfig = SessionPageConfigResolver.resolve(mode)
        sessionTitleController.render(pageConfig)
        aiContentController.render(status)
    }

    /**
     * 接收 Presenter 产出的业务结果。
     */
    override fun handleBusinessResult(result: SessionBusinessResult) {
        // Each result maps to exactly one UI reaction. The sealed when covers both data-carrying
        // results and object results such as SendSuccess.
        when (result) {
            is SessionBusinessResult.RenderPage -> renderPage(result.mode, result.state)
            is SessionBusinessResult.InputChanged -> renderInputState(result.state)
            is SessionBusinessResult.RenderSessionState -> renderSessionState(result.state)
            is SessionBusinessResult.BusinessPanelChanged -> renderBusinessPanel(result.state)
            is SessionBusinessResult.MessageChanged -> handleMessageUpdate(result.action)
            is SessionBusinessResult.Navigate -> handleNavigate(result.command)
            is SessionBusinessResult.FeedbackReasons -> provideReasonList(result.list)
            is SessionBusinessResult.ShowFeedbackDialog -> msgFeedbackDialog.showData(result.message)
            is SessionBusinessResult.PlayVideo -> loadVideo(result.clickedView, result.message)
            is SessionBusinessResult.VideoTagChanged -> onVideoTagChanged(result.message)
            is SessionBusinessResult.ShowSetTargetSchoolConfirm -> {
                aiActionConfirmDialog.buildTargetSchool(result.transform).show()
            }

            is SessionBusinessResult.ShowGeneratePlanConfirm -> {
                aiActionConfirmDialog.buildGeneratedPlan(result.status,result.transform).show()
            }

            is SessionBusinessResult.Toast -> toast(result.text)
            SessionBusinessResult.SendSuccess -> sendSuccess()
            SessionBusinessResult.InputScoreOutOfRange -> inputScoreOutOfRange()
            // After a message expands, the list re-checks whether the scroll-down hint should
            // show, because the content height has changed.
            SessionBusinessResult.MessageExpanded -> listController.dispatchScroll(SessionScrollCommand.CheckScrollDownVisible)
            SessionBusinessResult.ScrollToBottom -> listController.dispatchScroll(SessionScrollCommand.ToBottom)
            is SessionBusinessResult.PlusCountChanged -> sessionTitleController.update(result.showFreeFlag)
            SessionBusinessResult.NeedBuyAIPlus -> buyAiPlusDialog.show()
            SessionBusinessResult.FinishPage -> finish()
            is SessionBusinessResult.ShowBeforeLeavingDialog -> contactTeacherDialog.setLeavePage(result.onDownOption).setCrmKey_2(result.crmKey).show()
        }
    }

    /**
     * 渲染输入区状态。
     */
    override fun renderInputState(state: SessionInputUiState) {
        inputController.render(state)
    }

    override fun renderSessionState(state: Int) {
        // The same integer status used by renderPage, applied without re-resolving the page
        // config.
        aiContentController.render(state)
    }

    override fun sendSuccess() {
        // Clearing text, dropping focus and hiding the keyboard together reset the input after a
        // send succeeds.
        inputEditText.clearText()
        inputEditText.clearFocus()
        KeyboardUtils.hideSoftInput(this)
    }

    override fun provideReasonList(list: List<AIReasonType>) {
        msgFeedbackDialog.setReasonTypeList(list)
    }

    override fun renderBusinessPanel(state: SessionBusinessPanelState?) {
        state ?: return
        businessPanelController.render(state)
        // Only the deep-thinking panel state is mirrored into the list as well, using its checked
        // flag.
        if (state is SessionBusinessPanelState.AiQaDeepThinking) {
            listController.updateDeepThinking(state.checked)
        }
    }

    override fun inputScoreOutOfRange() {
        toast("请输入合理的分数")
        // The rejected score is cleared so the user types a new value.
        inputEditText.clearText()
    }

    private fun bindViews() {
        inputEditText = findViewById(R.id.et_session_text)
        inputShadowLayout = findViewById(R.id.input_shadow)
        scrollDownButton = findViewById<View>(R.id.content_session).findViewById(R.id.btnScrollDown)
    }

    private fun initControllers() {
        sessionTitleController = SessionTitleController(
            titleView = findViewById(R.id.title_bar),
            listener = onSessionTitleListener
        )
        val recyclerView = findViewById<RecyclerView>(R.id.rv_session_messages)
        aiContentController = AIContentController(
            rootSession = findViewById(R.id.root_session),
            aiGuideContent = findViewById(R.id.view_ai_guide),
            focusedContent = findViewById(R.id.view_ai),
            aiSloganView = findViewById(R.id.tv_ai_slogan),
            recyclerView = recyclerView,
            listener = onContentListener
        )
        inputController = SessionInputController(
            inputContainer = inputShadowLayout,
            iconInput = findViewById(R.id.icon_session_send),
            editText = inputEditText,
            sendButton = findViewById(R.id.iv_session_send),
            listener = onSessionInputListener
        )
        businessPanelController = SessionBusinessPanelController(
            root = findViewById(R.id.ll_session_business_panel),
            freeChatEntrances = findViewById(R.id.ll_free_chat_entrances),
            filterCardView = findViewById(R.id.filterCardView),
            deepThinkingPanel = findViewById(R.id.iv_deep_thinking),
            expansionButton = findViewById(R.id.iv_filter_expansion),
            listener = onBusinessPanelListener
        )
        listController = SessionMessageListController(
            recyclerView = recyclerView,
            scrollDownButton = scrollDownButton,
            listener = onSessionMessageListListener
        ).apply {
            // The mode is copied once at init, falling back to FREE_CHAT when there is no
            // presenter. Later renderPage calls do not update it.
            setSessionMode(presenter?.sessionMode ?: SessionMode.FREE_CHAT)
        }
    }

    private fun handleMessageUpdate(action: MessageUpdateAction) {
        // Every message update goes to the list. A like-status update also closes the feedback
        // dialog, since that feedback has been recorded.
        listController.renderMessageAction(action)
        if (action is MessageUpdateAction.UpdateLikeStatus) {
            msgFeedbackDialog.dismiss()
        }
    }

    private fun handleNavigate(command: SessionNavigateCommand) {
        when (command) {
            is SessionNavigateCommand.OpenImagePreview -> {
                // Shows a one-image preview that opens at index 0.
                ImagePreviewDialog(this)
                    .setImageUrl(arrayListOf(command.imageUrl))
                    .title("图片预览")
                    .defaultIndex(0)
                    .show()
            }

            is SessionNavigateCommand.OpenRouterUrl -> MbaRouter.routerWithUrl(command.url)

            is SessionNavigateCommand.OpenNewPage -> {
                navigator.jumpNewPage(command.type, command.params)
                // The new page is opened before this one optionally finishes, so the jump still
                // uses this activity as its starting point.
                if (command.finish) finish()
            }
        }
    }

    /**
     * 消息动作交给 Presenter 处理。
     */
    internal fun onMsgItemAction(message: AISessionMsg, action: SessionMessageAction) {
        presenter?.onMsgItemAction(message, action)
    }

    private fun loadVideo(clickedView: View, aiMsg: AISessionMsg) {
        // Any of three early returns stops playback without error: the parent is not a CardView,
        // the content is null, or it is not AIVideoContent with a current video.
        val parent = clickedView.parent as? CardView ?: return
        val content = aiMsg.content ?: return
        val curVideo = (content as? AIVideoContent)?.fetchCurVideo() ?: return
        // The section's buy status is checked before anything is shown. The callback value decides
        // whether the list marks the video as playable.
        playerHolder.checkCourseBuyStatus(curVideo.sectionId) {
            handleMessageUpdate(
                MessageUpdateAction.PlayVideo(
                    msgId = aiMsg.msgId,
                    fileId = curVideo.fileId,
                    cacheVideoId = playerHolder.getLastCacheVideoId(),
                    skuId = it
                )
            )
            // lastCacheVideoId has already been read into the update above, before initPlayerView
            // attaches the player to the clicked card.
            playerHolder.initPlayerView(parent, curVideo)
        }
    }
    private fun onVideoTagChanged(aiMsg: AISessionMsg){
        // The player is reset first and then the message's video cell, so the list never shows a
        // player that is still attached.
        playerHolder.reset()
        handleMessageUpdate(MessageUpdateAction.ResetVideo(aiMsg.msgId))
    }

    private fun shouldHideKeyboard(event: MotionEvent): Boolean {
        // The keyboard hides only if the touch misses all three views. A touch on any of them
        // keeps it open.
        return !containsRawPoint(inputShadowLayout, event) &&
                !containsRawPoint(inputEditText, event) &&
                !containsRawPoint(scrollDownButton, event)
    }

    private fun containsRawPoint(view: View, event: MotionEvent): Boolean {
        // A hidden view can never contain the touch, whatever its last bounds were.
        if (!view.isShown) return false
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        // Compares screen coordinates with screen bounds. For example, visible bounds
        // (0,1500)-(1080,1700) with a raw touch at (500,1600) return true, so the keyboard stays.
        return rect.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    /**
     * View 层只把用户动作抽象为 Intent，具体状态变化交给 Presenter。
     */
    internal fun handleIntent(intent: SessionBusinessIntent) {
        // If the presenter is null, the intent is dropped with no other effect.
        presenter?.handleIntent(intent)
    }
}

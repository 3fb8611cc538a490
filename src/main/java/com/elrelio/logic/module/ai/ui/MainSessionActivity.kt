/*
 * Runs an AI chat screen: a RecyclerView of AISessionMsg items fed by MainSessionPresenter, a
 * bottom text input, a collapsible filter card, and buttons for photo search, writing correction
 * and school selection. The presenter drives the screen through MainSessionView callbacks such as
 * addMessage, provideMessagesList and onHandleInputViewState. The adapter reports printing start
 * and stop and content height changes back through OnSessionChangeListener, and those reports
 * toggle the input and auto-scrolling. Scroll state is shared across listeners: autoScrollEnabled
 * tracks whether the user has dragged away from the bottom, isAutoScrollingToBottom suppresses the
 * scroll-down button check during a programmatic scroll, and checkScrollPending merges per-frame
 * checks. Keyboard height from KeyboardUtils pads the root layout and swaps the input hint, and
 * all video rows share one AIPlayerHolder.
 */
package com.elrelio.logic.module.ai.ui

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lihang.ShadowLayout
import com.elneren.common.ext.clearText
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.fillIntentArguments
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.isTouchInSelf
import com.elneren.common.ext.isVisible
import com.elneren.common.ext.visible
import com.elneren.common.util.KeyboardUtils
import com.elneren.common.util.click
import com.elneren.common.util.toast
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.dialog.ImagePreviewDialog
import com.elrelio.common.ui.titlebar.SuperTitleBar
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.adapter.AIMainSessionAdapter
import com.elrelio.logic.module.ai.constracts.AIPlayerHolder
import com.elrelio.logic.module.ai.constracts.MainSessionPresenter
import com.elrelio.logic.module.ai.constracts.MainSessionView
import com.elrelio.logic.module.ai.dialog.AIActionConfirmDialog
import com.elrelio.logic.module.ai.dialog.AIFeedbackPopup
import com.elrelio.logic.module.ai.dialog.AIMsgFeedbackDialog
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.mdoel.AITargetSchool
import com.elrelio.logic.module.ai.mdoel.AIVideoContent
import com.elrelio.logic.module.ai.mdoel.FilterCardConfig
import com.elrelio.logic.module.ai.mdoel.OnSessionChangeListener
import com.elrelio.logic.module.ai.view.FilterCardView
import com.elrelio.logic.module.question.ui.PhotoSearchCaptureActivity
import com.elrelio.logic.module.question_v2.ui.QuesPhotoRecognitionActivity
import com.elrelio.logic.module.question_v2.utils.deleteSubjectivePhoto
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.logic.sys.ext.SpaceItemDecoration
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.service_lib.api.bean.AIReasonType
import com.elrelio.service_lib.api.bean.SchoolFormItem
import com.elrelio.service_lib.api.bean.ShortcutType

import org.libpag.PAGFile
import org.libpag.PAGImageView
import org.simple.eventbus.Subscriber

@Deprecated("请使用新版AI回话页面 ", ReplaceWith(".session.SessionShellActivity"))
class MainSessionActivity: BaseMvpActivity<MainSessionPresenter>(),
    MainSessionView, KeyboardUtils.OnSoftInputChangedListener {

    /**
     * LazyThreadSafetyMode.NONE drops synchronization, so this and the other NONE lazies must only
     * be first read from one thread, here the UI thread that runs the views' callbacks.
     */
    private val aiMainSessionAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AIMainSessionAdapter().apply {
            setOnItemChildClickListener { _, view, position ->
                val item = data.getOrNull(position) ?: return@setOnItemChildClickListener
                bindAdapterViewClick(item, view)
            }
            onSessionChangeListener = object : OnSessionChangeListener {

                // Holds the last markdown height reported during one printing run so each report
                // can be turned into a scroll delta; onPrintStop resets it to 0 for the next
                // answer.
                var lastHeight = 0

                // All video rows share playerHolder, so switching resets the player and this row's
                // content and then rebinds only this row.
                override fun onVideoSwitch(position: Int, view: View, videoContent: AIVideoContent) {
                    playerHolder.reset()
                    videoContent.reset()
                    notifyItemChanged(position)
                }

                override fun onMarkDownSizeChanged(height: Int) {
                    // After the user drags, the content stops following new text until the list is
                    // idle at the bottom again.
                    if (!autoScrollEnabled) {
                        return
                    }
                    // When the content is taller than the list, it scrolls only by the growth plus
                    // a 10dp margin, e.g. lastHeight 800 and height 950 scroll 150 px plus 10dp; a
                    // shrink or no change scrolls nothing. When the content still fits, it jumps
                    // to the bottom instead.
                    if (height > findViewById<RecyclerView>(R.id.rv_session_list).height) {
                        when {
                            height - lastHeight == 0 -> {
                                //ignore
                            }
                            height > lastHeight -> {
                                val dy = height - lastHeight
                                findViewById<RecyclerView>(R.id.rv_session_list)
                                    .smoothScrollBy(0, dy + 10.dp)
                            }
                        }
                    } else {
                        scrollPageToBottom()
                    }

                    // The height is recorded in every branch, shrinks included, so the next delta
                    // is always measured from the latest report.
                    lastHeight = height
                }

                override fun onExpandChanged() {
                    // Posted so the expanded or collapsed row is laid out before the scroll-down
                    // button is re-evaluated.
                    findViewById<RecyclerView>(R.id.rv_session_list).post {
                        checkScrollWithOffset()
                    }
                }

                override fun onPrintStop() {
                    lastHeight = 0
                    // The view follows to the bottom only if the scroll-down button is hidden,
                    // that is when the user was already near the end.
                    if (!findViewById<ImageView>(R.id.btnScrollDown).isVisible()) {
                        scrollPageToBottom()
                    }

                    // Printing is over, so the input is re-enabled; passing a null hint lets
                    // onHandleInputViewState restore a stored hint or fall back to the default
                    // one.
                    onHandleInputViewState(true, null, null, null)

                    // Re-opens the filter card, but only if the presenter currently holds a
                    // config.
                    checkExpansionFilterCard()
                }

                override fun onPrintStart() {
                    // Locks the input while an answer is printing, which shows the waiting hint.
                    onHandleInputViewState(false, null, null, null)
                }

                override fun onSchoolInfoFormEdit(item: SchoolFormItem) {
                    presenter?.onSchoolInfoFormEdit(item)
                }

                override fun onSendShortcutMsg(shortcutType: Int, shortcutTitle: String) {
                    presenter?.sendAiAsk(shortcutType, shortcutTitle)
                }

                override fun onNeedScrollToBottom() {
                    scrollPageToBottom()
                }
            }
        }
    }

    /**
     * Casts the list's layout manager, so it must not be read before initView installs a
     * LinearLayoutManager, or the cast fails.
     */
    private val lm by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RecyclerView>(R.id.rv_session_list).layoutManager as LinearLayoutManager
    }

    /**
     * One player instance serves every video row; loadVideo and the scroll listener drive it.
     */
    private val playerHolder by lazy(LazyThreadSafetyMode.NONE) { AIPlayerHolder(this, presenter) }

    /**
     * Uses the default synchronized lazy. The callback forwards the message and the user's chosen
     * feedback data to the presenter.
     */
    private val msgFeedbackDialog by lazy {
        AIMsgFeedbackDialog(this) { msg, so ->
            presenter?.feedbackSubmit(msg, so)
        }
    }

    private val aiActionConfirmDialog by lazy(LazyThreadSafetyMode.NONE) { AIActionConfirmDialog(this) }

    /**
     * Shown on long press. The tread action opens the reason dialog, and the like action submits
     * at once with no reason.
     */
    private val aiFeedBackPopup by lazy(LazyThreadSafetyMode.NONE) {
        AIFeedbackPopup(this).apply {
            onClickTread = {
                msgFeedbackDialog.showData(it)
            }
            onClickLike = {
                presenter?.feedbackSubmit(it, null)
            }
        }
    }

    /**
     * Maps a long press on the list to an adapter item and opens the feedback popup for it.
     */
    private val gestureDetector by lazy(LazyThreadSafetyMode.NONE) {
        GestureDetectorCompat(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                // 将触摸坐标映射到 Adapter item 上
                val child = findViewById<RecyclerView>(R.id.rv_session_list).findChildViewUnder(e.x, e.y)
                    ?: return
                // NO_POSITION is returned for a child that is no longer bound, for example during
                // removal, so the press is ignored.
                val position = findViewById<RecyclerView>(R.id.rv_session_list).getChildAdapterPosition(child)
                if (position == RecyclerView.NO_POSITION) return
                val aiMsg = aiMainSessionAdapter.data.getOrNull(position) ?: return
                // A long press inside a video row's player card is ignored so the player keeps its
                // own touch handling.
                if (aiMsg.isVideoItem()) {
                    val player = child.findViewById<CardView>(R.id.playerContainer)
                    if (player?.isTouchInSelf(e.rawX, e.rawY) == true) {
                        return
                    }
                }
                // The user's own messages never get the feedback popup.
                if (aiMsg.selfMsg) {
                    return
                }

                aiFeedBackPopup.show(aiMsg, child, e.rawX, e.rawY)
            }
        })
    }

    /**
     * Cleared when the user starts dragging and set again when scrolling stops at the very bottom;
     * onMarkDownSizeChanged reads it to decide whether to follow new text.
     */
    private var autoScrollEnabled = true

    /**
     * Guards against posting more than one checkScrollWithOffset per frame from onScrolled.
     */
    private var checkScrollPending = false
    /**
     * True from the start of scrollPageToBottomV1 until its final correction, so
     * checkScrollWithOffset does not flash the button mid-scroll.
     */
    private var isAutoScrollingToBottom = false
    private var showAIView = false

    /**
     * Passing true always swaps the guide for the AI view. Passing false reverts only while the
     * adapter has no messages, so once a conversation exists the AI view stays.
     */
    private fun setShowAIView(value: Boolean) {
        if (showAIView == value) {
            return
        } else {
            if (value) {
                showAIView = true
                findViewById<View>(R.id.view_ai_guide).visibility = View.GONE
                findViewById<View>(R.id.view_ai).visibility = View.VISIBLE
            } else {
               // 如果会话框没有内容，就隐藏AI图标
                if (aiMainSessionAdapter.data.isEmpty()) {
                    showAIView = false
                    findViewById<View>(R.id.view_ai).visibility = View.GONE
                    findViewById<View>(R.id.view_ai_guide).visibility = View.VISIBLE
                }

            }
        }
    }

    private var showAISessionView = false
    /**
     * Acts only on a change of value: it shows the AI view and the session frame and hides the
     * take-photo panel. Every caller in this class passes true.
     */
    private fun setShowAISessionView(value: Boolean) {
        if (showAISessionView == value) {
            return
        } else {
            showAISessionView = value
            setShowAIView(true)
            findViewById<FrameLayout>(R.id.fl_session).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_take_photo).visibility = View.GONE
        }
    }

    /**
     * The hint that was showing when the keyboard opened, restored when it closes; an empty value
     * means fall back to the default handling.
     */
    private var currentHint = ""

    override fun providePresenter(): MainSessionPresenter = MainSessionPresenter(this)

    override fun provideViewRes(): Int = R.layout.layout_mian_session

    override fun useEventBus(): Boolean = true

    /**
     * height is the keyboard height in pixels, and 0 means it closed. It becomes the root's bottom
     * padding so the input sits above the keyboard.
     */
    override fun onSoftInputChanged(height: Int) {
        findViewById<ConstraintLayout>(R.id.root_layout).apply {
            setPadding(paddingLeft, paddingTop, paddingRight, height)
        }

        findViewById<TextView>(R.id.tv_ai).visibility = if (height == 0) View.VISIBLE else View.GONE

        if (height > 0) {
            // Saved before the hint is replaced with the typing hint, so closing the keyboard can
            // put it back.
            currentHint = findViewById<EditText>(R.id.et_text).hint?.toString() ?: ""
            findViewById<ImageView>(R.id.icon_input).visibility = View.GONE
            setShowAIView(true)
            onHandleInputViewState(true, "发消息...", null, null)
        } else {
            // With no saved hint, the EditText tag is cleared so onHandleInputViewState picks the
            // default hint rather than an older stored one.
            if (currentHint.isEmpty()) {
                findViewById<EditText>(R.id.et_text).tag = null
                onHandleInputViewState(true, null, null, null)
            } else {
                onHandleInputViewState(true, currentHint, null, null)
            }

            findViewById<ImageView>(R.id.icon_input).visibility = View.VISIBLE
            setShowAIView(false)
            findViewById<EditText>(R.id.et_text).clearFocus()
        }

        // If the user was at the bottom, it keeps the last message in view after the resize;
        // posted so the new padding is laid out first.
        if (findViewById<ImageView>(R.id.btnScrollDown).visibility != View.VISIBLE) {
            findViewById<RecyclerView>(R.id.rv_session_list).post {
                scrollPageToBottom()
            }
        }

    }

    override fun initView() {
        bindViewEvent()

        // Plays the loading animation in an endless loop (repeat count -1) and sizes the view to
        // the composition's own width and height.
        findViewById<PAGImageView>(R.id.iv_pag_loading).apply {
            val pagFile = PAGFile.Load(assets, "pag/ai_qa_loading.pag")
            setComposition(pagFile)
            layoutParams = layoutParams.apply {
                width = pagFile.width()
                height = pagFile.height()
            }
            setRepeatCount(-1)
            play()
        }

        findViewById<RecyclerView>(R.id.rv_session_list).apply {
            // With no item animator, rows that are rebound often through notifyItemChanged update
            // in place without change animations.
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@MainSessionActivity)
            adapter = aiMainSessionAdapter
            addItemDecoration(SpaceItemDecoration(16.dp))
        }
        // Paired with the unregister call in onDestroy.
        KeyboardUtils.registerSoftInputChangedListener(this, this)

        // The input starts locked until the presenter or a print stop enables it.
        onHandleInputViewState(false, null, null, null)
    }

    override fun parseParam() {
        presenter?.parseParam(intent)
    }

    override fun loadData() {
        presenter?.fetchFeedbackReason()
    }

    /**
     * The EditText tag holds a one-shot custom hint. With enableInput true and hint "Z", the else
     * branch stores "Z" in the tag and shows it. A later call with true and a null hint restores
     * "Z" and clears the tag. With no tag, the default hint is used. Any false call shows either
     * the given hint or the waiting hint and leaves the tag alone.
     */
    override fun onHandleInputViewState(
        enableInput: Boolean,
        inputHint: String?,
        inputType: Int?,
        hasDefaultText: String?
    ) {
        findViewById<EditText>(R.id.et_text).isEnabled = enableInput
        findViewById<ShadowLayout>(R.id.ll_bottom).isClickable = enableInput
        // A null inputType keeps the current one.
        if (inputType != null) {
            findViewById<EditText>(R.id.et_text).inputType = inputType
        }

        // Only a non-empty default text is written; null or empty leaves whatever the user typed.
        if (!hasDefaultText.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_text).setText(hasDefaultText)
        }

        when {
            !enableInput && !inputHint.isNullOrEmpty() -> {
                findViewById<EditText>(R.id.et_text).hint = inputHint
            }

            !enableInput -> {
                findViewById<EditText>(R.id.et_text).hint = "请等待AI回答完毕后继续提问"
            }

            enableInput && inputHint.isNullOrEmpty() && findViewById<EditText>(R.id.et_text).tag != null -> {
                findViewById<EditText>(R.id.et_text).hint = findViewById<EditText>(R.id.et_text).tag.toString()
                findViewById<EditText>(R.id.et_text).tag = null
            }

            enableInput && inputHint.isNullOrEmpty() -> {
                findViewById<EditText>(R.id.et_text).hint = "有问题尽管问我"
            }

            else -> {
                findViewById<EditText>(R.id.et_text).tag = inputHint
                findViewById<EditText>(R.id.et_text).hint = inputHint
            }
        }
        // The send button shows only when input is enabled and there is text; afterTextChanged
        // keeps it in sync later.
        findViewById<ImageView>(R.id.btn_send_text).visibility = if (enableInput && findViewById<EditText>(R.id.et_text).text.toString().isNotEmpty()) View.VISIBLE else View.GONE

        // The input icon is tinted with the prompt color while input is locked and untinted
        // otherwise.
        if (enableInput) {
            findViewById<ImageView>(R.id.icon_input).clearColorFilter()
        } else {
            findViewById<ImageView>(R.id.icon_input).setColorFilter(color(R.color.mba_prompt_text_color))
        }
    }

    /**
     * The first message switches the screen from its guide state to the session view.
     */
    override fun addMessage(msg: AISessionMsg) {
        if (!showAISessionView) {
            setShowAISessionView(true)
        }
        aiMainSessionAdapter.addMsgContent(msg)
        scrollPageToBottom()
    }

    /**
     * Posted so the adapter's insertion is applied before the scroll is computed.
     */
    private fun scrollPageToBottom() {
        findViewById<RecyclerView>(R.id.rv_session_list).post {
            scrollPageToBottomV1()
        }
    }

    /**
     * Scrolls in two stages: first it pins the last item to the top of the list, then on the next
     * frame it corrects by how far that item still hangs below the visible area.
     */
    private fun scrollPageToBottomV1() {
        val lastPos = aiMainSessionAdapter.itemCount - 1
        // With an empty list nothing happens, and isAutoScrollingToBottom is left unset.
        if (lastPos < 0) return

        findViewById<ImageView>(R.id.btnScrollDown).gone()
        isAutoScrollingToBottom = true
        // 停止惯性滚动
        findViewById<RecyclerView>(R.id.rv_session_list).stopScroll()

        // The listener removes itself on its first call, so later layouts of the list do not
        // scroll again.
        findViewById<RecyclerView>(R.id.rv_session_list)
            .addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                view.removeOnLayoutChangeListener(this)

                // 先让 LayoutManager 就位目标 item
                lm.scrollToPositionWithOffset(lastPos, 0)

                // 下一帧再根据 visibleBottom 精确校准
                findViewById<RecyclerView>(R.id.rv_session_list).post {
                    val rv = findViewById<RecyclerView>(R.id.rv_session_list)
                    val itemView = lm.findViewByPosition(lastPos)
                    if (itemView != null) {
                        // Worked example: list height 1600 and bottom padding 200 give
                        // visibleBottom 1400; a decorated bottom of 1700 gives overflow 300, so it
                        // scrolls 300 px.
                        val visibleBottom = rv.height - rv.paddingBottom
                        val overflow = lm.getDecoratedBottom(itemView) - visibleBottom
                        if (overflow > 0) {
                            rv.scrollBy(0, overflow)
                        }
                    }
                    // 兜底：如果仍有滚动空间则再滚一次
                    val canDown = rv.computeVerticalScrollRange() -
                            rv.computeVerticalScrollOffset() -
                            rv.computeVerticalScrollExtent()
                    if (canDown > 0) rv.scrollBy(0, canDown)
                    // Cleared only after both corrections, which lets checkScrollWithOffset run
                    // again.
                    isAutoScrollingToBottom = false
                }
            }
        })

        // 触发一次 layout，捕获 change 事件
        findViewById<RecyclerView>(R.id.rv_session_list).requestLayout()
    }

    override fun showAISessionView() {
        setShowAISessionView(true)
    }

    /**
     * Opens the filter card from the presenter's stored config, or does nothing if there is none.
     */
    override fun immediatelyShowFilterView() {
        checkExpansionFilterCard()
    }

    override fun closeFilterView() {
        // Hides the card and leaves the expand button visible so the user can reopen it.
        visibleFilterView(false, true)
    }

    override fun onEditFilterConfig(config: FilterCardConfig) {
        // Shows the card without the expand button before loading the config being edited.
        visibleFilterView(true, false)
        findViewById<FilterCardView>(R.id.filterCardView).setConfig(config)
    }

    override fun updateFilterFormSucceed(type: Int, text: String) {
        // Applies the school-form value change to the adapter items of style 8.
        aiMainSessionAdapter.updateItemByStyle(8) {
            it.updateSchoolInfoFormValue(type, text)
        }
    }

    override fun setTargetSchoolSucceed(msgId: Int) {
        aiMainSessionAdapter.apply {
            // findLast picks the most recent message with this id; only AITargetSchool content is
            // marked and rebound.
            val msg = data.findLast { it.msgId == msgId }
            if (msg != null) {
                (msg.content as? AITargetSchool)?.let {
                    it.isSetTarget = true
                    notifyItemChanged(data.indexOf(msg))
                }
            }
        }
    }

    override fun showSetTargetSchoolConfirmDialog(msg: AISessionMsg) {
        // The confirm callback submits the same message through the presenter.
        aiActionConfirmDialog.buildTargetSchool { presenter?.submitUserTargetSchool(msg) }.show()
    }

    override fun showGeneratePlanConfirmDialog(status: Int) {
        aiActionConfirmDialog.buildGeneratedPlan(status) {
            presenter?.submitGeneratedPlan()
        }.show()
    }

    override fun inputScoreOutOfRange() {
        // Clears the rejected input after the toast.
        toast("请输入合理的分数")
        findViewById<EditText>(R.id.et_text).clearText()
    }

    /**
     * Shared by onPrintStop and immediatelyShowFilterView; it is a no-op when there is no
     * presenter or config.
     */
    private fun checkExpansionFilterCard() {
        presenter?.config?.let {
            visibleFilterView(true, false)
            findViewById<FilterCardView>(R.id.filterCardView).setConfig(it)
        }
    }

    override fun showShortcutFor(msg: AISessionMsg, list: List<ShortcutType>, fromHistory: Boolean) {
        aiMainSessionAdapter.showShortcutFor(msg, list, fromHistory)
    }

    override fun onConfirmQues(msgId: Int) {
        // Input stays locked after confirming because a new answer follows; the next onPrintStop
        // unlocks it.
        aiMainSessionAdapter.onConfirmQues(msgId)
        onHandleInputViewState(false, null, null, null)
        scrollPageToBottom()
    }

    override fun sendSuccess() {
        // After a send, the text and focus are cleared and the keyboard hidden, which fires
        // onSoftInputChanged with height 0. The filter card closes without showing the expand
        // button.
        findViewById<EditText>(R.id.et_text).clearText()
        findViewById<EditText>(R.id.et_text).clearFocus()
        KeyboardUtils.hideSoftInput(this)
        visibleFilterView(false, false)
    }

    override fun provideReasonList(list: List<AIReasonType>) {
        msgFeedbackDialog.setReasonTypeList(list)
    }

    override fun submitFeedbackResult(msgId: Int, likeStatus: Int) {
        // The dialog is dismissed only after the presenter reports the result.
        aiMainSessionAdapter.updateLikeStatus(msgId, likeStatus)
        msgFeedbackDialog.dismiss()
    }

    override fun provideMessagesList(list: List<AISessionMsg>) {
        // History messages are appended, then the scroll-down button is re-checked after layout
        // rather than scrolling to the bottom.
        aiMainSessionAdapter.addMsgContent(list)
        findViewById<RecyclerView>(R.id.rv_session_list).post {
            checkScrollWithOffset()
        }
    }

    private fun loadVideo(view: View, aiMsg: AISessionMsg) {
        val adapter = aiMainSessionAdapter
        // Acts only when the tapped view sits directly in a CardView, which becomes the player
        // container; taps elsewhere are ignored.
        if (view.parent is CardView) {
            val container = view.parent as CardView
            aiMsg.asVideoContent().also { vc ->
                vc.fetchCurVideo()?.let { item ->
                    playerHolder.checkCourseBuyStatus(item.sectionId) {
                        // fetchLastIndex returns -1 when no row needs resetting; otherwise that
                        // row's video content is reset and rebound before the player moves to this
                        // row.
                        val lastIndex = playerHolder.fetchLastIndex(adapter.data)
                        if (lastIndex != -1) {
                            adapter.data[lastIndex].asVideoContent().reset()
                            adapter.notifyItemChanged(lastIndex)
                        }
                        playerHolder.initPlayerView(container, item)
                        vc.fileId = item.fileId
                        // A null buy status from the check keeps the row's previous value.
                        if (it != null) {
                            vc.setBuy(it)
                        }
                        // Rebinds this message's row so it reflects the new fileId and buy status.
                        adapter.updateItem(aiMsg.msgId)
                    }
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // While the input has focus, a touch down outside it clears focus and hides the keyboard.
        // Touches on the four listed buttons pass through unchanged so they work with the keyboard
        // open.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val editText = currentFocus
            if (editText?.id == R.id.et_text) {
                val scrollDownRect = Rect()
                findViewById<ImageView>(R.id.btnScrollDown).getGlobalVisibleRect(scrollDownRect)

                val takePhotoRect = Rect()
                findViewById<ImageView>(R.id.iv_take_photo_small).getGlobalVisibleRect(takePhotoRect)

                val writingCorrectionRect = Rect()
                findViewById<ImageView>(R.id.iv_writing_correction_small).getGlobalVisibleRect(writingCorrectionRect)

                val sendTextRect = Rect()
                findViewById<ImageView>(R.id.btn_send_text).getGlobalVisibleRect(sendTextRect)

                if (scrollDownRect.contains(ev.rawX.toInt(), ev.rawY.toInt())
                    || takePhotoRect.contains(ev.rawX.toInt(), ev.rawY.toInt())
                    || writingCorrectionRect.contains(ev.rawX.toInt(), ev.rawY.toInt())
                    || sendTextRect.contains(ev.rawX.toInt(), ev.rawY.toInt())
                    ) {
                    return super.dispatchTouchEvent(ev)
                }

                val outRect = Rect()
                editText.getGlobalVisibleRect(outRect)

                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    editText.clearFocus()
                    KeyboardUtils.hideSoftInput(this)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun checkScrollWithOffset() {
        // Skipped while a programmatic scroll is running, so the button is not shown mid-scroll.
        if (isAutoScrollingToBottom) return
        val lastIndex = aiMainSessionAdapter.itemCount - 1
        if (lastIndex < 0) {
            findViewById<ImageView>(R.id.btnScrollDown).gone()
            return
        }

        // Button rules: hidden when the last item is fully visible. If the last item is only
        // partly visible, it is shown when more than 200 px is cut off, e.g. visibleBottom 1400
        // and item bottom 1650 hide 250 px, so it shows, while 1550 hides 150 px, so it stays
        // hidden. If the last item is not visible at all, it is always shown.
        if (lm.findLastCompletelyVisibleItemPosition() == lastIndex) {
            findViewById<ImageView>(R.id.btnScrollDown).gone()
        } else {
            if (lm.findLastVisibleItemPosition() == lastIndex) {
                val lastItem = lm.findViewByPosition(lastIndex)
                if (lastItem != null) {
                    val visibleBottom = findViewById<RecyclerView>(R.id.rv_session_list).height -
                            findViewById<RecyclerView>(R.id.rv_session_list).paddingBottom
                    val hiddenPx = lastItem.bottom - visibleBottom
                    findViewById<ImageView>(R.id.btnScrollDown).visibility =
                        if (hiddenPx > 200) View.VISIBLE else View.GONE
                } else {
                    // The view for the last position can be missing here, so the button falls back
                    // to whether the list can scroll down.
                    findViewById<ImageView>(R.id.btnScrollDown).visibility =
                        if (findViewById<RecyclerView>(R.id.rv_session_list).canScrollVertically(1)) View.VISIBLE else View.GONE
                }
            } else {
                findViewById<ImageView>(R.id.btnScrollDown).visible()
            }
        }
    }

    override fun onDestroy() {
        // Unregisters the keyboard listener added in initView before the window is torn down.
        KeyboardUtils.unregisterSoftInputChangedListener(window)
        super.onDestroy()
    }

    /**
     * 过滤区域显示逻辑处理
     */
    private fun visibleFilterView(filterFlag: Boolean, expanFlag: Boolean) {
        // filterFlag toggles the card and expanFlag toggles the expand button independently.
        // Showing the card also scrolls to the bottom if the user was there, and hides the input
        // bar's shadow.
        findViewById<FilterCardView>(R.id.filterCardView).visibility = if (filterFlag) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.btn_expansion).visibility = if (expanFlag) View.VISIBLE else View.GONE
        if (filterFlag && !findViewById<ImageView>(R.id.btnScrollDown).isVisible()) {
            scrollPageToBottom()
        }
        findViewById<ShadowLayout>(R.id.ll_bottom).setShadowHidden(filterFlag)
    }

    /**
     * 适配器视事件绑定
     *
     * @param msg AI消息
     * @param view 绑定的事件VIEW
     */
    private fun bindAdapterViewClick(msg: AISessionMsg, view: View) {
        // Routes child clicks from adapter rows by view id; ids not listed are ignored.
        when (view.id) {
            R.id.btn_add_teacher ->
                presenter?.onAddTeacher(msg)

            R.id.btn_again_select_school -> {
                // Opens a new session of this screen with source type 4 and closes the current
                // one.
                startNewFromSelectSchool(this)
                finish()
            }

            R.id.btn_generated_plan_action ->
                presenter?.onGeneratedPlan(msg)

            R.id.btn_answer_ques ->
                MbaRouter.routerWithUrl(msg.asQuestionContent().routerUrl)

            R.id.btn_confirm_ques ->
                presenter?.confirmQues(msg)

            R.id.btn_set_target_school ->
                presenter?.setUserTargetSchool(msg)

            R.id.btn_re_match ->
                presenter?.onReMatching(msg)

            // The title, thumbnail and player container of a video row all start or switch
            // playback through loadVideo.
            R.id.tv_single_title,
            R.id.video_thumb,
            R.id.playerContainer -> {
                loadVideo(view, msg)
            }

            R.id.btn_ans_feedback_like ->
                presenter?.feedbackSubmit(msg, null)

            R.id.btn_ans_feedback_trample ->
                msgFeedbackDialog.showData(msg)

            R.id.cl_target_school_info ->
                presenter?.jumpTargetSchoolPage(msg)

            R.id.iv_ocr_image ->
                ImagePreviewDialog(this)
                    .setImageUrl(arrayListOf(msg.asImageContent().imageUrl))
                    .title("图片预览")
                    .defaultIndex(0)
                    .show()

            R.id.iv_generated_plan_result ->
                internalStartActivity(this, StudyPlanPreviewActivity::class.java, arrayOf())
        }
    }

    private fun bindViewEvent() {
        // The large and small variants of each shortcut button trigger the same action.
        findViewById<ImageView>(R.id.iv_take_photo).checkLoginEV {
            PhotoSearchCaptureActivity.start(this, true)
        }
        findViewById<ImageView>(R.id.iv_take_photo_small).checkLoginEV {
            PhotoSearchCaptureActivity.start(this, true)
        }
        findViewById<ImageView>(R.id.iv_writing_correction).checkLoginEV {
            deleteSubjectivePhoto(0, 0)
            QuesPhotoRecognitionActivity.start(this, type = 1)
        }
        findViewById<ImageView>(R.id.iv_writing_correction_small).checkLoginEV {
            deleteSubjectivePhoto(0, 0)
            QuesPhotoRecognitionActivity.start(this, type = 1)
        }
        findViewById<RecyclerView>(R.id.rv_session_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The shared player is paused when the video row holding it is outside the
                // visible range, but only in portrait; in landscape it is never paused here.
                val first = lm.findFirstVisibleItemPosition()
                val last = lm.findLastVisibleItemPosition()
                val playingIndex = playerHolder.fetchLastIndex(aiMainSessionAdapter.data)

                aiMainSessionAdapter.data.forEachIndexed { index, item ->
                    if (item.isVideoItem()) {
                        val visible = index in first..last
                        if (!visible && index == playingIndex && !isLandscape()) {
                            playerHolder.pause()
                        }
                    }
                }

                // 合并滚动检查（下一帧执行一次即可）
                if (!checkScrollPending) {
                    checkScrollPending = true
                    findViewById<RecyclerView>(R.id.rv_session_list).post {
                        checkScrollPending = false
                        checkScrollWithOffset()
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A drag turns off auto-follow. Idle at the very bottom turns it back on, and idle
                // elsewhere leaves it off; settling is not handled.
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        autoScrollEnabled = false
                    }

                    RecyclerView.SCROLL_STATE_IDLE -> {
                        if (!recyclerView.canScrollVertically(1)) {
                            autoScrollEnabled = true
                        }
                    }
                }
            }
        })

        findViewById<RecyclerView>(R.id.rv_session_list).addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // The detector sees every touch for long-press detection; returning false never
                // intercepts, so clicks and scrolling still reach the list.
                gestureDetector.onTouchEvent(e)
                return false // 放行，不影响点击和滑动
            }
        })

        findViewById<EditText>(R.id.et_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Keeps the send button in step with the text; unlike onHandleInputViewState, it
                // does not check whether input is enabled.
                findViewById<ImageView>(R.id.btn_send_text).visibility = if (editable.toString().isNotEmpty()) View.VISIBLE else View.GONE
            }

        })
        findViewById<ImageView>(R.id.btn_send_text).click {
            // Sends the raw text with null in the shortcut-type slot that onSendShortcutMsg fills.
            presenter?.sendAiAsk(null, findViewById<EditText>(R.id.et_text).text.toString())
        }
        findViewById<SuperTitleBar>(R.id.title_bar)
            .findViewById<ImageView>(R.id.iv_left_icon)
            .click {
                finish()
            }
        findViewById<SuperTitleBar>(R.id.title_bar)
            .findViewById<ImageView>(R.id.iv_right_icon)
            .click {
                // Passes the presenter's history id, which is null when there is no presenter.
                SessionHistoryActivity.start(this, presenter?.aiHistoryId)
            }

        findViewById<ImageView>(R.id.btnScrollDown).click {
            // Hides the keyboard and the button at once, then scrolls to the bottom after the next
            // post.
            KeyboardUtils.hideSoftInput(this)
            findViewById<ImageView>(R.id.btnScrollDown).gone()
            scrollPageToBottom()
        }

        findViewById<ImageView>(R.id.iv_writing_school_small).click {
            presenter?.onSelectSchool()
        }
        findViewById<ImageView>(R.id.iv_writing_school).click {
            presenter?.onSelectSchool()
        }

        findViewById<ImageView>(R.id.btn_expansion).click {
            visibleFilterView(true, false)
        }
        findViewById<FilterCardView>(R.id.filterCardView).onCollapseClick = {
            // The presenter decides through its callback whether the card collapses; when it does,
            // the expand button replaces the card.
            presenter?.filterViewContinueGone(it) {
                visibleFilterView(false, true)
            }
        }
        findViewById<FilterCardView>(R.id.filterCardView).onTipClick = {
            SchoolSpecialtyIntroActivity.start(this, it)
        }
        findViewById<FilterCardView>(R.id.filterCardView).onBigBtnClick = {
            // The false flag here differs from the true that event 148 passes for the same call.
            presenter?.onBusinessFilter(it.type, false)
        }
        findViewById<FilterCardView>(R.id.filterCardView).onConfirmSelected = { flag, list ->
            presenter?.onConfirmFilter(flag, list)
        }
    }

    @Subscriber
    private fun handleEvent(event: BusEvent) {
        // Event 144 carries an Int handed to updateVideoBuyStatus and is skipped when the payload
        // is not an Int. Event 148 triggers a filter with 111 and true. Other events, 107
        // included, do nothing.
        when (event.eventId) {
            144 -> {
                (event.obg as? Int)?.let {
                    aiMainSessionAdapter.updateVideoBuyStatus(it)
                }
            }

            BusEvent.EVENT_LOGIN_SUCCESS -> {}

            BusEvent.EVENT_BACKGROUND_SURVEY_FROM_SESSION -> {
                presenter?.onBusinessFilter(111, true)
            }

            else -> {}
        }
    }

    /**
     * Intent extra keys. The start helpers below pass the same key strings as literals.
     */
    companion object {
        const val AI_SOURCE_TYPE = "ai_source_type"
        const val HISTORY_ID = "history_id"
        const val QUESTION_ID = "question_id"
        const val OCR_TEXT = "ocr_text"
        const val OCR_IMAGE_URL = "ocr_image_url"

        /**
         * Opens a session for a question id with source type 3.
         */
        fun start(context: Context, quesId: Long) {
            internalStartActivity(
                context, MainSessionActivity::class.java, arrayOf(
                    "question_id" to quesId,
                    "ai_source_type" to 3
                )
            )
        }

        /**
         * Opens an existing session by history id with no source type.
         */
        fun start(context: Context, historyId: Int) {
            internalStartActivity(
                context, MainSessionActivity::class.java, arrayOf(
                    "history_id" to historyId
                )
            )
        }

        fun startNewFromSelectSchool(context: Context) {
            internalStartActivity(
                context, MainSessionActivity::class.java, arrayOf(
                    "ai_source_type" to 4
                )
            )
        }

        fun startNewFromAIClass(context: Context) {
            internalStartActivity(
                context, MainSessionActivity::class.java, arrayOf(
                    "ai_source_type" to 5
                )
            )
        }

        /**
         * Opens a session with no extras.
         */
        fun startNew(context: Context) {
            internalStartActivity(context, MainSessionActivity::class.java, arrayOf())
        }

        /**
         * Opens a session seeded with text, using source type 2.
         */
        fun startNewSession(context: Context, text: String) {
            internalStartActivity(
                context, MainSessionActivity::class.java, arrayOf(
                    "ai_source_type" to 2,
                    "ocr_text" to text
                )
            )
        }

        /**
         * Opens a session seeded with text and an image URL, using source type 1. Unlike the other
         * helpers it builds the Intent itself so it can add FLAG_ACTIVITY_CLEAR_TOP, which clears
         * activities above an existing instance in the task.
         */
        fun startNewSession(context: Context, ocrText: String, ocrImageUrl: String) {
            val pairs = arrayOf(
                "ai_source_type" to 1,
                "ocr_text" to ocrText,
                "ocr_image_url" to ocrImageUrl
            )
            val intent = Intent(context, MainSessionActivity::class.java)
            fillIntentArguments(intent, pairs)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }
}

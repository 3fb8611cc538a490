/*
 * Drives a RecyclerView of AI session messages and its scroll-down button. Each update action is
 * passed to the message store, which returns a list change; renderChange applies that change to
 * the adapter and then passes its scroll command to dispatchScroll. While a reply streams, adapter
 * callbacks report the streaming view's height, and followStreaming keeps the newest text in view
 * as long as autoScrollEnabled holds. A user drag clears that flag, and reaching the bottom,
 * tapping the button or scrollToBottom sets it again. Long presses and scroll events are reported
 * through Listener as feedback popups and video pause requests.
 */
package com.elrelio.logic.module.ai.session.controller

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.elneren.common.ext.getDp
import com.elneren.common.ext.isTouchInSelf
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.util.toast
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.mdoel.AISessionMsg
import com.elrelio.logic.module.ai.session.adapter.SessionMessageAction
import com.elrelio.logic.module.ai.session.adapter.SessionMessageAdapter
import com.elrelio.logic.module.ai.session.config.SessionMode
import com.elrelio.logic.module.ai.session.result.MessageUpdateAction
import com.elrelio.logic.module.ai.session.store.SessionMessageListChange
import com.elrelio.logic.module.ai.session.store.SessionMessageStore
import com.elrelio.logic.module.ai.session.store.SessionScrollCommand
import com.elrelio.logic.sys.ext.SpaceItemDecoration

class SessionMessageListController(
    private val recyclerView: RecyclerView,
    private val scrollDownButton: ImageView,
    private val adapter: SessionMessageAdapter = SessionMessageAdapter(),
    private val messageStore: SessionMessageStore = SessionMessageStore(),
    private val listener: Listener? = null
) {

    /**
     * Callbacks to the host. Item actions and streaming events are forwarded here after the
     * controller has done its own handling.
     */
    interface Listener {
        fun onItemAction(message: AISessionMsg, action: SessionMessageAction)
        fun onStreamingStart(message: AISessionMsg)
        fun onStreamingStop(message: AISessionMsg)
        fun onLongPressShowFeedBackPopup(msg: AISessionMsg, child: View, rawX: Float, rawY: Float)
        fun onVideoNeedPause()
    }

    private val layoutManager = LinearLayoutManager(recyclerView.context)
    private val itemDecoration = SpaceItemDecoration(getDp(16))

    /**
     * True while the list should follow new content to the bottom. A user drag clears it;
     * checkScrollDownVisible, scrollToBottom and the scroll-down button set it again.
     */
    private var autoScrollEnabled = true
    /**
     * Streaming height last seen by followStreaming. It is reset to 0 at stream start and stop, so
     * the first report of a new stream counts in full.
     */
    private var lastStreamingHeight = 0
    /**
     * Set while scrollToBottom is running. While it is set, a drag does not clear
     * autoScrollEnabled and checkScrollDownVisible does nothing, so the scroll's own motion cannot
     * switch following off.
     */
    private var isAutoScrollingToBottom = false

    init {
        adapter.setListener(object : SessionMessageAdapter.Listener {
            override fun onItemAction(message: AISessionMsg, action: SessionMessageAction) {
                // While the store reports thinking, a SetTargetSchool tap shows a toast and is
                // dropped, so the host never receives it.
                if (action == SessionMessageAction.SetTargetSchool && messageStore.isThinking) {
                    toast("请等待AI回答完毕")
                    return
                }
                listener?.onItemAction(message, action)
            }

            override fun onStreamingStart(message: AISessionMsg) {
                this@SessionMessageListController.onStreamingStart()
                listener?.onStreamingStart(message)
            }

            override fun onStreamingStop(message: AISessionMsg) {
                // Applies the store's change for the finished message first. The scroll decision
                // in onStreamingStop then runs against the updated list, and the host is told
                // last.
                renderChange(messageStore.onMarkdownPrintStop(message))
                this@SessionMessageListController.onStreamingStop()
                listener?.onStreamingStop(message)
            }

            override fun onStreamingSizeChanged(height: Int) {
                this@SessionMessageListController.onStreamingSizeChanged(height)
            }
        })
        // With no item animator, inserts and changes appear at once, so heights measured during
        // streaming are not taken mid-animation.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(itemDecoration)
        // Tapping the button turns following back on before the scroll, so later streaming output
        // keeps the list pinned.
        scrollDownButton.setOnClickListener {
            autoScrollEnabled = true
            dispatchScroll(SessionScrollCommand.ToBottom)
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // A user drag stops following the newest message
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !isAutoScrollingToBottom) {
                    autoScrollEnabled = false
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Each scroll step checks videos and the button visibility, so both follow every
                // pixel of movement.
                checkVideoSlideOutScreen()
                dispatchScroll(SessionScrollCommand.CheckScrollDownVisible)
            }
        })
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Touches are only watched for long presses. Returning false never intercepts
                // them, so children and scrolling still get them.
                gestureDetector.onTouchEvent(e)
                return false
            }
        })
    }

    /**
     * This is read only when a touch arrives, which is after construction, so the lazy delegate is
     * set even though the init block above refers to it.
     */
    private val gestureDetector by lazy(LazyThreadSafetyMode.NONE) {
        GestureDetectorCompat(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                // The adapter position of the pressed row indexes the store's list, so the two are
                // expected to hold the same order.
                val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return
                val position = recyclerView.getChildAdapterPosition(child)
                if (position == RecyclerView.NO_POSITION) return
                val msg = currentMessages().getOrNull(position) ?: return
                if (msg.isVideoItem()) {
                    val videoCard = child.findViewById<CardView>(R.id.video_container)
                    // A long press inside a video card is left to the card. Only presses elsewhere
                    // on the row can open the popup.
                    if (videoCard?.isTouchInSelf(e.rawX, e.rawY) == true) return
                }
                // The user's own messages never get the feedback popup.
                if (msg.selfMsg) return
                listener?.onLongPressShowFeedBackPopup(msg, child, e.rawX, e.rawY)
            }
        })
    }

    fun setSessionMode(mode: SessionMode) {
        messageStore.sessionMode = mode
    }

    fun updateDeepThinking(flag: Boolean) {
        messageStore.deepThinking = flag
    }

    /**
     * Each action becomes one store call. The returned change is rendered immediately, so list and
     * scroll updates happen in call order.
     */
    fun renderMessageAction(action: MessageUpdateAction) {
        when (action) {
            is MessageUpdateAction.SetHistory ->
                renderChange(messageStore.setHistoryMessages(action.messages))

            is MessageUpdateAction.Append ->
                renderChange(messageStore.appendMessage(action.message))

            is MessageUpdateAction.InsertShortcut ->
                renderChange(messageStore.insertShortcut(action.anchorMessage, action.shortcuts, action.fromHistory))

            is MessageUpdateAction.ConfirmQuestion ->
                renderChange(messageStore.confirmQues(action.msgId))

            is MessageUpdateAction.UpdateLikeStatus ->
                renderChange(messageStore.updateLikeStatus(action.msgId, action.likeStatus))

            is MessageUpdateAction.UpdateSchoolInfoFormValue ->
                renderChange(messageStore.updateSchoolInfoFormValue(action.quesBusinessType, action.userSign))

            is MessageUpdateAction.UpdateTargetSchoolSetStatus ->
                renderChange(messageStore.updateTargetSchoolSetStatus(action.msgId, action.isSetTarget))

            is MessageUpdateAction.PlayVideo ->
                renderChange(messageStore.playVideo(action.msgId, action.fileId, action.cacheVideoId, action.skuId))

            is MessageUpdateAction.ResetVideo ->
                renderChange(messageStore.resetVideo(action.msgId))

            is MessageUpdateAction.UpdateVideoBuyStatus ->
                renderChange(messageStore.updateVideoBuyStatus(action.skuId))

            is MessageUpdateAction.UpdateAIPlusCount ->
                renderChange(messageStore.updateAIPlusCount(action.count))

            is MessageUpdateAction.SetHistoryWithQuestionConfirmState ->
                renderChange(
                    messageStore.setHistoryMessagesWithQuestionConfirmState(
                        action.messages,
                        action.selectedQuesId
                    )
                )
        }
    }

    fun hasMessages(): Boolean = messageStore.messages.isNotEmpty()

    private fun currentMessages(): List<AISessionMsg> = messageStore.messages

    fun renderChange(change: SessionMessageListChange) {
        when (change) {
            is SessionMessageListChange.RefreshAll -> {
                // A full refresh replaces the adapter's list in one go. Later Insert and Remove
                // changes then edit that same adapter list by index.
                adapter.submitMessages(change.messages)
                dispatchScroll(change.scroll)
            }

            is SessionMessageListChange.Insert -> {
                adapter.data.add(change.index, change.message)
                adapter.notifyItemInserted(change.index)
                dispatchScroll(change.scroll)
            }

            is SessionMessageListChange.Update -> {
                // A negative index means nothing needs redrawing, but the scroll command is still
                // run.
                if (change.index >= 0) {
                    adapter.notifyItemChanged(change.index)
                }
                dispatchScroll(change.scroll)
            }

            is SessionMessageListChange.Remove -> {
                if (change.index >= 0) {
                    adapter.data.removeAt(change.index)
                    adapter.notifyItemRemoved(change.index)
                }
                dispatchScroll(change.scroll)
            }

            else -> Unit
        }
    }

    fun dispatchScroll(command: SessionScrollCommand) {
        when (command) {
            // KeepPosition leaves both the scroll position and the button untouched.
            SessionScrollCommand.KeepPosition -> Unit
            SessionScrollCommand.ToBottom -> scrollToBottom()
            SessionScrollCommand.CheckScrollDownVisible -> checkScrollDownVisible()
            is SessionScrollCommand.FollowStreaming -> followStreaming(command.height)
        }
    }

    fun onStreamingStart() {
        lastStreamingHeight = 0
        // Following starts only if the list cannot scroll further down, that is, if it is already
        // at the bottom when the reply begins.
        autoScrollEnabled = !recyclerView.canScrollVertically(1)
    }

    fun onStreamingSizeChanged(height: Int) {
        dispatchScroll(SessionScrollCommand.FollowStreaming(height))
    }

    fun onStreamingStop() {
        lastStreamingHeight = 0
        // If following lasted to the end, the finished message is fully revealed. Otherwise only
        // the button visibility is refreshed.
        if (autoScrollEnabled) {
            dispatchScroll(SessionScrollCommand.ToBottom)
        } else {
            dispatchScroll(SessionScrollCommand.CheckScrollDownVisible)
        }
    }

    fun updateLastItemBottomSpace(bottomSpace: Int) {
        // A bottomSpace of 0 gives getDp(26). Any other value gets getDp(26) added, so 40 gives 40
        // + getDp(26). The button and the last item share that spacing.
        val desiredBottomSpace = bottomSpace.takeIf { it != 0 }?.plus(getDp(26)) ?: getDp(26)
        scrollDownButton.setPaddingBottom(desiredBottomSpace)
        val changed = itemDecoration.updateLastItemBottomSpace(recyclerView, desiredBottomSpace)
        // The list scrolls to the bottom only when the decoration reports a real change, which
        // avoids repeated jumps for the same value.
        if (!changed) return
        dispatchScroll(SessionScrollCommand.ToBottom)
    }

    private fun scrollToBottom() {
        // Posting lets pending adapter changes reach itemCount first. lastPos is then fixed for
        // the whole scroll.
        recyclerView.post {
            val lastPos = adapter.itemCount - 1
            if (lastPos < 0) return@post
            scrollDownButton.visibility = View.GONE
            autoScrollEnabled = true
            isAutoScrollingToBottom = true
            recyclerView.stopScroll()
            // This is a one-shot listener: it removes itself on its first layout. requestLayout
            // below ensures that layout happens.
            recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    if (isAtBottom(lastPos)) {
                        isAutoScrollingToBottom = false
                        checkScrollDownVisible()
                    } else {
                        // The jump aligns the last item's top with the list's top, which can leave
                        // part of a tall item below the bottom edge.
                        layoutManager.scrollToPositionWithOffset(lastPos, 0)
                        // Scroll the remaining distance once the jump has been laid out
                        recyclerView.post {
                            // Distance left to the end is range minus offset minus extent. For
                            // example, 5000 − 4200 − 700 gives 100 px to scroll.
                            val exactDistance = recyclerView.computeVerticalScrollRange() -
                                recyclerView.computeVerticalScrollOffset() -
                                recyclerView.computeVerticalScrollExtent()
                            if (exactDistance > 0) {
                                recyclerView.scrollBy(0, exactDistance)
                            }
                            isAutoScrollingToBottom = false
                            checkScrollDownVisible()
                        }
                    }
                }
            })
            recyclerView.requestLayout()
        }
    }

    private fun followStreaming(height: Int) {
        // When not following, growth only updates the button, so the reader's position is kept.
        if (!autoScrollEnabled) {
            checkScrollDownVisible()
            return
        }
        val diff = height - lastStreamingHeight
        // Growth scrolls by the new height plus getDp(10). For example, heights 300 then 420
        // scroll 120 + getDp(10). A height that stayed the same or shrank falls back to a full
        // scroll to the bottom.
        if (diff > 0) {
            recyclerView.smoothScrollBy(0, diff + getDp(10))
        } else {
            dispatchScroll(SessionScrollCommand.ToBottom)
        }
        lastStreamingHeight = height
    }

    private fun checkScrollDownVisible() {
        if (isAutoScrollingToBottom) return
        val lastPos = adapter.itemCount - 1
        if (lastPos < 0) {
            scrollDownButton.visibility = View.GONE
            return
        }
        // When the last item is fully visible, the user is at the bottom, so following is turned
        // back on here as well.
        val isCompleteAtBottom = layoutManager.findLastCompletelyVisibleItemPosition() == lastPos
        if (isCompleteAtBottom) {
            scrollDownButton.visibility = View.GONE
            autoScrollEnabled = true
            return
        }
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        val shouldShow = if (lastVisible == lastPos) {
            val lastView = layoutManager.findViewByPosition(lastPos)
            if (lastView != null) {
                // Show only when the last item overflows the visible area by more than 200px
                val recyclerViewBottom = recyclerView.height - recyclerView.paddingBottom
                (lastView.bottom - recyclerViewBottom) > 200
            } else {
                // If the last item's view can't be found, the button shows whenever the list can
                // still scroll down.
                recyclerView.canScrollVertically(1)
            }
        } else true
        scrollDownButton.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    private fun isAtBottom(lastPos: Int): Boolean {
        // The list counts as at the bottom only if it cannot scroll down and the last visible
        // position is the captured lastPos.
        if (recyclerView.canScrollVertically(1)) return false
        return layoutManager.findLastVisibleItemPosition() == lastPos
    }

    private fun checkVideoSlideOutScreen() {
        val firstVisiblePos = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePos = layoutManager.findLastVisibleItemPosition()
        currentMessages().forEachIndexed { index, msg ->
            if (!msg.isVideoItem()) return@forEachIndexed
            // With no visible items both positions are RecyclerView.NO_POSITION, so every video
            // counts as hidden. onVideoNeedPause is called once for each hidden video on each
            // scroll step.
            val isCompleteHiddenInScreen = index !in firstVisiblePos..lastVisiblePos
            // In landscape no pause is requested, even for videos that are off screen.
            if (isCompleteHiddenInScreen && !ScreenUtils.isLandscape()) {
                listener?.onVideoNeedPause()
            }
        }
    }
}

/*
 * A chat overlay that batches messages from the ChatViewModel into a RecyclerView, slides in a
 * welcome banner for users joining, and shows one notice as a list header. Incoming messages stay
 * in the view model's cache until addNewMessage submits them, at most once per animation window.
 * After a submit the list scrolls to the bottom, or the "go bottom" tip appears if the user has
 * scrolled away or opened a message menu. Taps on the close button, the input bar and successful
 * sends go out as string keys through onViewOperationCallBack.
 */
package com.elrelio.logic.module.roomkit.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.utils.MsgItemAnimator
import com.elrelio.logic.module.fastlive.utils.MsgLinearSmoothScroller
import com.elrelio.logic.module.roomkit.controller.ICRViewOperationCallBack
import com.elrelio.logic.module.roomkit.viewmodel.ChatViewModel
import kotlinx.android.synthetic.main.layout_icr_chat.view.*

class ICRChatView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseICRView<ChatViewModel>(context, attrs) {

    // Receives the operation keys "open_chat", "show_input" and "send_msg_suc" from this view.
    var onViewOperationCallBack: ICRViewOperationCallBack? = null

    private val msgLandscapeAdapter = ICRChatLandAdapter()
    private val msgItemAnimator = MsgItemAnimator()

    // When false, new messages from other users do not move the list; the go-bottom tip appears
    // instead. A message menu or a drag away from the bottom clears it, and reaching the bottom
    // sets it again.
    private var autoScrollToBottom = true
    private var msgLayoutManager: LinearLayoutManager? = null

    init {
        inflate(context, R.layout.layout_icr_chat, this)

        // The layout manager is kept so the scroll code can read the last visible position and
        // start smooth scrolls.
        rv_msg.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            .also { msgLayoutManager = it }
        rv_msg.adapter = msgLandscapeAdapter
        rv_msg.itemAnimator = msgItemAnimator

        iv_close_chat.click { onViewOperationCallBack?.onViewOperation("open_chat") }
        layout_input.click { onViewOperationCallBack?.onViewOperation("show_input") }
        tv_go_bottom.click { smoothScrollToBottom() }

        // While an item menu is open, auto-scroll is paused so incoming messages do not scroll the
        // list under the menu.
        msgLandscapeAdapter.onMenuShow = {
            autoScrollToBottom = false
        }

        msgLandscapeAdapter.onMenuHide = {
            autoScrollToBottom = true
        }

        rv_msg.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // This runs on every scroll, including programmatic ones, but only a user drag can
                // turn auto-scroll off.
                calcShouldHideGoBottomTipOnScrolled(recyclerView.scrollState)
            }
        })
    }

    // The runnable is held in a field so removeCallbacks can cancel a pending submit that is
    // already posted.
    private val submitMsgCacheRunnable = Runnable {
        submitMsgCacheImmediately()
    }

    fun addNotification(string: String) {
        TextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            setPadding(8.getDp(), 0, 8.getDp(), 0)
            textSize = 11f
            text = SpanUtils()
                .append(context.getString(R.string.trtc_notice))
                .setForegroundColor(context.color(R.color.homeFreeInterest))
                .append(string)
                .setForegroundColor(context.color(R.color.colorWhite))
                .create()
            // Only one notification header exists at a time; a new notice replaces the previous
            // one.
            msgLandscapeAdapter.removeAllHeaderView()
            msgLandscapeAdapter.addHeaderView(this)
        }
    }

    // Batches cached messages so the item add/move animations can finish before the next submit
    fun addNewMessage(lastMsgAddTime: Long) {
        val currentTime = System.currentTimeMillis()
        // The window is 500 ms, or the item animator's add plus move duration if that is longer.
        // Example: if the last add was 200 ms ago and the window is 500 ms, the submit is posted
        // 300 ms later.
        val delayDuration = 500L.coerceAtLeast(
            msgItemAnimator.addDuration + msgItemAnimator.moveDuration
        )
        // Cancelling first collapses several calls within one window into a single pending submit.
        rv_msg.removeCallbacks(submitMsgCacheRunnable)
        val deltaTime = currentTime - lastMsgAddTime
        if (deltaTime < delayDuration) {
            rv_msg.postDelayed(
                submitMsgCacheRunnable,
                delayDuration - deltaTime
            )
        } else {
            submitMsgCacheImmediately()
        }
    }

    private fun submitMsgCacheImmediately() {
        viewModel?.apply {
            msgCacheList?.let {
                // Every cached message is checked for isSelf, before the cache is emptied.
                val haveSelfMessage = it.any { msg -> msg.timMsg?.isSelf == true }
                msgLandscapeAdapter.addData(it)
                it.clear()

                // This stamps the view model's lastMsgAddTime so the next addNewMessage call can
                // measure time since this submit.
                lastMsgAddTime = System.currentTimeMillis()
                // The user's own messages always scroll to the bottom; other messages scroll only
                // while auto-scroll is on, otherwise the tip is shown.
                if (haveSelfMessage) {
                    smoothScrollToBottom()
                } else if (autoScrollToBottom) {
                    smoothScrollToBottom()
                } else if (!tv_go_bottom.isVisible) {
                    tv_go_bottom.visible()
                }
            }
        }
    }

    private fun smoothScrollToBottom() {
        // Adapter position of the last message, headers included. Example: 10 messages and 1
        // header give 9 + 1 = 10.
        val maxIndex = msgLandscapeAdapter.data.lastIndex + msgLandscapeAdapter.headerLayoutCount
        if (maxIndex > 0) {
            val lastIndex = msgLayoutManager?.findLastVisibleItemPosition() ?: 0
            // A target far below the visible area is first jumped to 5 rows short, so the smooth
            // scroll covers at most 5 rows. Example: maxIndex 40, last visible 20, jump to 35,
            // then smooth scroll to 40.
            if ((maxIndex - lastIndex) > 5) {
                rv_msg.scrollToPosition(maxIndex - 5)
            }
            smoothScrollToPosition(maxIndex)
        }
        // Auto-scroll is restored and the tip hidden even when the list is empty.
        autoScrollToBottom = true
        if (tv_go_bottom.isVisible) {
            tv_go_bottom.gone()
        }
    }

    private fun smoothScrollToPosition(pos: Int) {
        val smoothScroller = MsgLinearSmoothScroller(rv_msg.context)
        smoothScroller.targetPosition = pos
        msgLayoutManager?.startSmoothScroll(smoothScroller)
    }

    private fun canScrollBottom() = rv_msg.canScrollVertically(1)

    // With content still below, only a drag turns auto-scroll off; once the list cannot scroll
    // down any further, auto-scroll is restored and the tip hidden.
    private fun calcShouldHideGoBottomTipOnScrolled(scrollState: Int) {
        if (canScrollBottom()) {
            if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                autoScrollToBottom = false
            }
        } else {
            autoScrollToBottom = true
            if (tv_go_bottom.isVisible) {
                tv_go_bottom.gone()
            }
        }
    }

    override fun provideViewModel(): ChatViewModel {
        return ChatViewModel(this)
    }

    private fun computeTvWelcomeWidth() {
        // The name's maxWidth is the view width minus the width of the fixed enter-room text and
        // 32 dp, so both fit on one line.
        val welcomeWidth = tv_welcome.paint.measureText(context.getString(R.string.com_icr_user_enter_room_1))
        tv_welcome.maxWidth = (width - welcomeWidth).toInt() - 32.getDp()
    }

    fun showWelcome(userName: String) {
        // A new welcome cancels any pending hide, so the 1 s hold restarts after this slide-in.
        layout_welcome.removeCallbacks(hideWelcomeRunnable)
        tv_welcome.text = userName
        computeTvWelcomeWidth()
        // If the banner is already showing, possibly mid-slide, it animates from its current
        // offset back to 0.
        if (layout_welcome.isVisible) {
            OneShotPreDrawListener.add(layout_welcome) {
                layout_welcome.animate()
                    .translationX(0f)
                    .setDuration(500)
                    .withEndAction {
                        hideWelcomeWithDelay()
                    }.start()
            }
        } else {
            layout_welcome.isVisible = true
            OneShotPreDrawListener.add(layout_welcome) {
                val parent = tv_welcome.parent as ViewGroup
                // The banner starts just past the parent's right edge. Example: parent width 1080
                // and left 200 give an offset of 880.
                val translationX = parent.width - tv_welcome.left
                layout_welcome.translationX = translationX.toFloat()
                layout_welcome.animate()
                    .translationX(0f)
                    .setDuration(500)
                    .withEndAction {
                        hideWelcomeWithDelay()
                    }.start()
            }
        }
    }

    private val hideWelcomeRunnable = Runnable {
        hideWelcome()
    }

    private fun hideWelcome() {
        val parent = layout_welcome.parent as ViewGroup
        // The banner slides out by the same right-edge distance, then is set to gone.
        val translationX = parent.width - layout_welcome.left
        layout_welcome.animate()
            .translationX(translationX.toFloat())
            .setDuration(500)
            .withEndAction {
                layout_welcome.gone()
            }.start()
    }

    internal fun hideWelcomeWithDelay() {
        layout_welcome.removeCallbacks(hideWelcomeRunnable)
        // The banner stays in place for 1000 ms after sliding in before it hides.
        layout_welcome.postDelayed(hideWelcomeRunnable, 1000)
    }

    fun openChatView() {
        this.visible()
    }

    fun closeChatView() {
        this.gone()
    }

    fun updateUserCount(count: Int) {
        tv_chat_user_count.text = count.toString()
    }

    fun sendMsgSuccess() {
        onViewOperationCallBack?.onViewOperation("send_msg_suc")
    }
}

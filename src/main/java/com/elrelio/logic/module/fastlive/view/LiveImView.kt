/*
 * Renders a live-stream chat panel: a top bar with counts and notice and notes buttons, a
 * pull-to-refresh message list, a bottom input bar, a sliding welcome banner and a jump-to-bottom
 * tip. Two adapters, one per orientation, always get the same additions and removals, so the list
 * can be swapped on rotation without reloading. Positions and history lookups only read the
 * portrait adapter's data. Incoming messages are buffered and flushed in batches spaced by the
 * item animator's durations. The scroll listener and the autoScrollToBottom flag decide whether a
 * flush pulls the list down or reveals the jump tip, and clicks go to nullable callbacks the host
 * sets.
 */
package com.elrelio.logic.module.fastlive.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.elneren.common.ext.dp
import com.elneren.common.ext.gone
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.isVisible
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.adapter.LiveImLandscapeAdapter
import com.elrelio.logic.module.fastlive.adapter.LiveImPortraitAdapter
import com.elrelio.logic.module.fastlive.utils.MsgItemAnimator
import com.elrelio.logic.module.fastlive.utils.MsgLinearSmoothScroller
import com.elrelio.logic.sys.im.MsgDetail
import com.elrelio.logic.sys.widget.refresh.MBARefreshLayout
import java.util.LinkedList
import kotlin.math.max

class LiveImView : LinearLayout {

    private val topBar: RelativeLayout
    private val onlineTextView: TextView
    private val countTextView: TextView
    private val noticeTextView: TextView
    private val lectureNotesTextView: TextView

    internal val msgRefreshLayout: MBARefreshLayout
    private val msgRecyclerView: RecyclerView

    private val bottomBar: LinearLayout
    private val inputTextView: TextView
    private val sendTextView: TextView

    internal val welcomeTextView: TextView
    private val goBottomTextView: TextView

    private val qrCodeImageView: TextView
    private val shoppingCart: RelativeLayout

    private val msgStyleSwitch: ImageView

    /**
     * Besides animating rows, its add and move durations set the minimum gap between message
     * flushes in addNewMessage.
     */
    private val msgItemAnimator = MsgItemAnimator()
    // 缓存待提交的消息，批量加入列表
    private var msgCacheList = LinkedList<MsgDetail>()
    // 如果在上一个动画执行过程中有消息加入，延时到动画执行完成再执行
    private var lastMsgAddTime = 0L

    private val msgLayoutManager: LinearLayoutManager
    private val msgPortraitAdapter: LiveImPortraitAdapter
    private val msgLandscapeAdapter: LiveImLandscapeAdapter

    /**
     * Written only through setLandscape; showWelcome reads it to skip the banner in landscape.
     */
    private var landscape = false
    // 是否显示横屏情况下的出席人数
    private var showOnlineOnLandscape = true
    // 是否自动上屏
    private var autoScrollToBottom = true
    /**
     * Flipped by the switch button and kept in step by setMsgStyleSwitchView, which also picks the
     * icon.
     */
    private var msgStyleSwitchIsOpen = false

    var onNotice: ((View) -> Unit)? = null
    var onLectureNotes: (() -> Unit)? = null
    /**
     * Receives 0 when the input field is tapped and 1 when the message style switch is tapped.
     */
    var onInput: ((code:Int) -> Unit)? = null
    var onSend: (() -> Unit)? = null
    var onQrCodeClick: (() -> Unit)? = null
    var onShoppingCartClick: (() -> Unit)? = null
    var onQrCodeImageClick: ((url:String?) -> Unit)? = null
    var onUserClick: ((item:MsgDetail) -> Unit)? = null
    /**
     * Called on pull-to-refresh with the oldest portrait row that has a timMsg, or null when no
     * row has one.
     */
    var onLoad: ((item:MsgDetail?) -> Unit)? = null


    /**
     * Matches the attached adapter by comparing it against the two fields, and returns null for
     * anything else.
     */
    private fun getMsgCurrentAdapter(): BaseQuickAdapter<MsgDetail, *>? {
        return when (msgRecyclerView.adapter) {
            msgPortraitAdapter -> msgPortraitAdapter
            msgLandscapeAdapter -> msgLandscapeAdapter
            else -> null
        }
    }

    private fun setLandscape(value: Boolean) {
        landscape = value
        if (landscape) {
            switchToLandscape()
        } else {
            switchToPortrait()
        }
    }

    /**
     * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be
     * built in code or inflated from XML.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        // Inflating with this as root adds the layout's children to this view, and every
        // findViewById below depends on that.
        inflate(context, R.layout.layout_live_im, this)

        topBar = findViewById(R.id.rl_top)
        onlineTextView = findViewById(R.id.tv_online_user_count)
        countTextView = findViewById(R.id.tv_user_count)
        noticeTextView = findViewById(R.id.tv_notice)
        lectureNotesTextView = findViewById(R.id.tv_lecture_notes)

        msgRefreshLayout = findViewById(R.id.srl_msg)
        msgRecyclerView = findViewById(R.id.rv_msg)

        bottomBar = findViewById(R.id.ll_bottom)
        inputTextView = findViewById(R.id.tv_input)
        sendTextView = findViewById(R.id.tv_send)

        welcomeTextView = findViewById(R.id.tv_welcome)
        goBottomTextView = findViewById(R.id.tv_go_bottom)

        qrCodeImageView = findViewById(R.id.btn_qr_code)

        shoppingCart = findViewById(R.id.btn_shopping_cart)

        msgStyleSwitch = findViewById(R.id.btn_msg_style_switch)

        noticeTextView.setOnClickListener {
            onNotice?.invoke(it)
        }

        lectureNotesTextView.setOnClickListener {
            onLectureNotes?.invoke()
        }

        inputTextView.setOnClickListener {
            onInput?.invoke(0)
        }

        // The callback runs before the flag flips, so the host sees the state from before the tap.
        msgStyleSwitch.setOnClickListener {
            onInput?.invoke(1)
            msgStyleSwitchIsOpen = !msgStyleSwitchIsOpen
            setMsgStyleSwitchView(msgStyleSwitchIsOpen)
        }

        sendTextView.setOnClickListener {
            onSend?.invoke()
        }

        qrCodeImageView.setOnClickListener {
            onQrCodeClick?.invoke()
        }

        shoppingCart.setOnClickListener {
            onShoppingCartClick?.invoke()
        }

        msgRecyclerView.itemAnimator = msgItemAnimator
        msgLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Both adapters start without data and are then fed identical lists, so a row index means
        // the same message in either one.
        msgPortraitAdapter = LiveImPortraitAdapter(null)
        msgLandscapeAdapter = LiveImLandscapeAdapter(null)

        msgRecyclerView.layoutManager = msgLayoutManager
        msgRecyclerView.adapter = msgPortraitAdapter

        // Only the header and QR code children are handled, and the null check skips a position
        // that no longer has an item.
        msgPortraitAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_header -> {
                    val item = msgPortraitAdapter.getItem(position)
                    if (item != null) {
                        onUserClick?.invoke(item)
                    }
                }
                R.id.iv_qr_code -> {
                    val item = msgPortraitAdapter.getItem(position)
                    if (item != null) {
                        onQrCodeImageClick?.invoke(item.url)
                    }
                }
            }
        }

        msgLandscapeAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_qr_code -> {
                    val item = msgPortraitAdapter.getItem(position)
                    if (item != null) {
                        onQrCodeImageClick?.invoke(item.url)
                    }
                }
            }
        }

        // The pulled-up history comes back through addLastMessage, which ends the refresh with a
        // success or failure result.
        msgRefreshLayout.onRefresh {
            // 关闭刷新，否则会一直存在
            msgRefreshLayout.finishRefresh(1000*5)
            // 查找列表中第一条带IM消息的对象
            val lastMsg = findLastMsg()
            onLoad?.invoke(lastMsg)
        }

        // onScrolled also fires during programmatic scrolls, and the current scrollState tells a
        // user drag apart from them.
        msgRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                calcShouldHideGoBottomTipOnScrolled(recyclerView.scrollState)
            }
        })

        goBottomTextView.setOnClickListener {
            smoothScrollToBottom()
        }

        // Applied last, because the switch methods attach an adapter and post a scroll, and both
        // need the fields set above.
        setLandscape(context.resources.configuration.isLandscape())
    }

    /**
     * Reapplies the orientation layout and adapter whenever this view receives a new
     * configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLandscape(newConfig.isLandscape())
    }

    fun displayQrCode(visible: Boolean) {
        qrCodeImageView.visible(visible)
    }

    // 显示或隐藏购物车入口
    fun displayShoppingCart(visible: Boolean) {
        // A hide request is always applied, while a show request is skipped when the cart is
        // already visible.
        if (!visible || !shoppingCart.isVisible()) {
            shoppingCart.visible(visible)
        }
    }

    fun setMsgStyleSwitchView(flag:Boolean){
        msgStyleSwitchIsOpen = flag
        if(msgStyleSwitchIsOpen) msgStyleSwitch.setImageResource(R.drawable.icon_msg_style_open)
        else msgStyleSwitch.setImageResource(R.drawable.icon_msg_style_close)
    }

    //设置小红点
    fun setShoppingRemind() {
        shoppingCart.findViewById<View>(R.id.iv_notifi_dot).visible()
    }

    fun getShoppingRemind(): View {
        return shoppingCart.findViewById<View>(R.id.iv_notifi_dot)
    }

    //清除小红点
    fun clearShoppingRemind() {
        shoppingCart.findViewById<View>(R.id.iv_notifi_dot).gone()
    }

    fun getShoppingView(): RelativeLayout{
        return shoppingCart
    }

    /**
     * Resets the input hint, the counts, the refresh state and both lists, so the view can be
     * shown again from empty.
     */
    fun reuse() {
        msgCacheList.clear()
        setInputMsg(null)
        setUserCount(0L)
        msgRefreshLayout.finishRefresh(false)
        msgPortraitAdapter.setNewData(null)
        msgLandscapeAdapter.setNewData(null)
    }

    /**
     * 横屏时设置是否显示在线出席人数
     */
    fun setShowOnlineOnLandscape(show: Boolean) {
        // Runs when the request differs from the stored flag or the real visibility differs from
        // what the current orientation calls for, and the count is only shown in landscape.
        if (showOnlineOnLandscape != show || (onlineTextView.visibility == View.VISIBLE) != (show && landscape)) {
            showOnlineOnLandscape = show
            onlineTextView.visibility = if (showOnlineOnLandscape && landscape) View.VISIBLE else View.GONE
            // 刷新聊天列表布局到比较好看的位置
            if (autoScrollToBottom) {
                scrollToBottom()
            }
        }
    }

    /**
     * Turning auto mode on also scrolls to the newest message and hides the jump tip at once.
     */
    fun setAutoScrollToBottom(autoScrollToBottom: Boolean) {
        this.autoScrollToBottom = autoScrollToBottom
        if (autoScrollToBottom) {
            smoothScrollToBottom()
        }
    }

    /**
     * 设置底部聊天框内的消息
     */
    fun setInputMsg(msg: String?) {
        // Null or empty text shows the hint string and disables send, so send is only enabled
        // while there is text to send.
        if (msg.isNullOrEmpty()) {
            inputTextView.setText(R.string.trtc_msg_hint)
            sendTextView.isEnabled = false
        } else {
            inputTextView.text = msg
            sendTextView.isEnabled = true
        }
    }

    /**
     * 设置底部聊天框内的禁言提示
     */
    fun setInputMutedMsg() {
        inputTextView.setText(R.string.live_end_whole_muted)
        sendTextView.isEnabled = false
    }

    /**
     * 一次性增加多条消息，主要用来填充手动下拉进去之前的消息
     */
    fun addLastMessage(list: List<MsgDetail>?) {
        // A null list means the history load failed, so the refresh ends with a failure result and
        // nothing is added.
        if (list == null) {
            msgRefreshLayout.finishRefresh(false)
        } else {
            // 更新刷新动作
            msgRefreshLayout.finishRefresh(true)

            //把新获取的lastMsgs添加到列表的头部
            val needScroll = msgPortraitAdapter.data.isEmpty()
            // Prepended to both adapters at index 0 so their positions stay aligned.
            msgPortraitAdapter.addData(0, list)
            msgLandscapeAdapter.addData(0, list)
            //免得列表为空第一次加载消息时显示不上去
            if (needScroll) {
                smoothScrollToBottom()
            }
        }
    }

    /**
     * 加消息
     */
    fun addNewMessage(list: List<MsgDetail>) {
        msgCacheList.addAll(list)
        val now = System.currentTimeMillis()
        // 最小等待时间是500ms，不然刚上滑就被新消息次序到处飘有点狼狈
        val minWaitTimeMills = max(500L, msgItemAnimator.addDuration + msgItemAnimator.moveDuration)
        // Dropping the pending flush before each decision collapses a burst of calls into a single
        // delayed flush.
        msgRecyclerView.removeCallbacks(submitMsgCacheRunnable)
        // For example, a flush 200 ms ago with a 550 ms minimum posts the next flush 350 ms from
        // now, and otherwise the cache is flushed now.
        if (now - lastMsgAddTime < minWaitTimeMills) {
            msgRecyclerView.postDelayed(submitMsgCacheRunnable, minWaitTimeMills - (now - lastMsgAddTime))
        } else {
            submitMsgCacheImmediately()
        }
    }

    private val submitMsgCacheRunnable = Runnable {
        submitMsgCacheImmediately()
    }

    private fun submitMsgCacheImmediately() {
        if (msgCacheList.isEmpty()) {
            return
        }
        // Read before the cache is cleared, and only the newest buffered message decides whether
        // the list must follow.
        val last = msgCacheList.last.timMsg
        val lastIsMine = last?.isSelf ?: false

        msgPortraitAdapter.addData(msgCacheList)
        msgLandscapeAdapter.addData(msgCacheList)
        msgCacheList.clear()

        lastMsgAddTime = System.currentTimeMillis()

        // Your own message always scrolls down, other messages scroll only in auto mode, and
        // otherwise the jump tip is shown.
        if (lastIsMine) {
            smoothScrollToBottom()
        } else if (autoScrollToBottom) {
            smoothScrollToBottom()
        } else if (goBottomTextView.visibility != View.VISIBLE) {
            goBottomTextView.visible()
        }
    }

    /**
     * Trims the oldest rows once the list passes 100, always keeping at least 20 rows above the
     * first visible one. With 130 rows and first visible 40, min(30, 20) removes 20 rows, and with
     * first visible 15 nothing is removed.
     */
    private fun limitMsgCount() {
        val msgList = msgPortraitAdapter.data
        val maxCount = 100
        val safe = 20

        var removeCount = 0
        if (msgList.size > maxCount) {
            val firstVisible = msgLayoutManager.findFirstVisibleItemPosition()
            if (firstVisible > safe) {
                removeCount = Math.min(msgList.size - maxCount, firstVisible - safe)
            }
        }

        for (i in 0 until removeCount) {
            // Removes index 0 from both adapters on each pass so they shrink together.
            msgPortraitAdapter.remove(0)
            msgLandscapeAdapter.remove(0)
        }
    }

    /**
     * Only rows in the attached adapter are notified, and each row is matched with contains, which
     * uses MsgDetail equality.
     */
    fun refreshMessage(list: List<MsgDetail>) {
        val adapter = getMsgCurrentAdapter() ?: return
        adapter.data.forEachIndexed { index, msgDetail ->
            if (list.contains(msgDetail)) {
                adapter.notifyItemChanged(index)
            }
        }
    }

    fun setUserCount(count: Long) {
        countTextView.text = count.toString()
        // 更新横屏时的在线人数
        val onlineText = String.format(context.getString(R.string.trtc_online_user_count), count.toString())
        onlineTextView.text = onlineText
    }

    fun showWelcome(userName: String) {
        // 横屏时不展示欢迎动画
        if (landscape) {
            return
        }
        // Cancels a pending hide so that a banner already on screen stays for the new name.
        welcomeTextView.removeCallbacks(hideWelcomeRunnable)

        welcomeTextView.text = String.format(context.getString(R.string.live_usr_join_temp), userName)
        // A banner that is already showing just slides back to 0 from wherever it is, while a
        // hidden one first starts off-screen to the right.
        if (welcomeTextView.visibility == View.VISIBLE) {
            // Waits for the next pre-draw so the banner's left edge and the parent's width come
            // from the updated layout.
            OneShotPreDrawListener.add(welcomeTextView) {
                welcomeTextView.animate().translationX(0f)
                        .setDuration(500).withEndAction {
                            hideWelcomeWithDelay()
                        }.start()
            }
        } else {
            // 设置可见
            welcomeTextView.visibility = View.VISIBLE
            OneShotPreDrawListener.add(welcomeTextView) {
                // translationX = 父布局宽 - 左边界
                val parent = welcomeTextView.parent as ViewGroup
                // For example, a parent 1080 px wide and a left edge of 40 give an offset of 1040,
                // which puts the banner just past the right edge.
                val translationX = (parent.width - welcomeTextView.left).toFloat()
                welcomeTextView.translationX = translationX
                welcomeTextView.animate().translationX(0f)
                        .setDuration(500).withEndAction {
                            hideWelcomeWithDelay()
                        }.start()
            }
        }
    }

    /**
     * find scans from the head and returns the first match, which is the oldest loaded row with a
     * timMsg, because history is prepended.
     */
    internal fun findLastMsg(): MsgDetail? {
        return msgPortraitAdapter.data.find { it.timMsg != null }
    }

    private val hideWelcomeRunnable: Runnable = Runnable {
        hideWelcome()
    }

    /**
     * Rescheduling keeps a single pending hide, so each new welcome restarts the 1000 ms display
     * time.
     */
    internal fun hideWelcomeWithDelay() {
        welcomeTextView.removeCallbacks(hideWelcomeRunnable)
        welcomeTextView.postDelayed(hideWelcomeRunnable, 1000)
    }

    /**
     * Slides out to the same offset used for the entry, then sets the banner to gone so the next
     * showWelcome takes the entry branch.
     */
    private fun hideWelcome() {
        val parent = welcomeTextView.parent as ViewGroup
        val translationX = (parent.width - welcomeTextView.left).toFloat()
        welcomeTextView.animate().translationX(translationX)
                .setDuration(500).withEndAction {
                    welcomeTextView.gone()
                }.start()
    }

    /**
     * The argument is the list's current scrollState rather than a state change.
     */
    private fun calcShouldHideGoBottomTipOnScrolled(newState: Int) {
        val canScrollBottom = canScrollBottom()
        if (canScrollBottom) {
            // 手指交互的状态下
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // 用户上拉浏览历史消息，不自动滚动到最后
                autoScrollToBottom = false
            }
        } else {
            // 滚动到最底部了，自动滚动到最后
            autoScrollToBottom = true
            if (goBottomTextView.visibility == View.VISIBLE) {
                goBottomTextView.gone()
            }
        }
    }

    /**
     * Direction 1 asks whether the list can still scroll down toward newer messages.
     */
    private fun canScrollBottom() = msgRecyclerView.canScrollVertically(1)

    private fun smoothScrollToBottom() {
        // 获取消息列表
        val msgList = msgPortraitAdapter.data
        // 获取最后一个消息的位置
        val lastPos = msgList.lastIndex
        // A single-item list is not scrolled, because lastIndex must be at least 1.
        if (lastPos > 0) {
            // Despite its name, this holds the last visible position.
            val firstVisible = msgLayoutManager.findLastVisibleItemPosition()
            // For example, with lastPos 50 and last visible 30, the list jumps to 45 and then
            // animates the final five rows.
            if (lastPos - firstVisible > 5) {
                // 移动到靠近滚动的位置，减少滚动时间
                msgRecyclerView.scrollToPosition(lastPos - 5)
            }
            smoothScrollToPosition(lastPos)
        }
        // The flag is set and the tip hidden even when there was nothing to scroll.
        autoScrollToBottom = true
        if (goBottomTextView.visibility == View.VISIBLE) {
            goBottomTextView.gone()
        }
    }

    /**
     * Jumps without animation, and the layout switches use it after changing adapter.
     */
    private fun scrollToBottom() {
        val msgList = msgPortraitAdapter.data
        val lastPos = msgList.lastIndex
        if (lastPos > 0) {
            scrollToPosition(lastPos)
        }
        autoScrollToBottom = true
        if (goBottomTextView.visibility == View.VISIBLE) {
            goBottomTextView.gone()
        }
    }

    private fun scrollToPosition(pos: Int) {
        msgLayoutManager.scrollToPosition(pos)
    }

    private fun smoothScrollToPosition(pos: Int) {
        // A new scroller is built for each call, and startSmoothScroll replaces any scroll still
        // running.
        val smoothScroller = MsgLinearSmoothScroller(msgRecyclerView.context)
        smoothScroller.targetPosition = pos
        msgLayoutManager.startSmoothScroll(smoothScroller)
    }

    private fun switchToPortrait() {
        setBackgroundResource(R.color.liveImBgPortrait)
        topBar.visible()
        bottomBar.visible()
        onlineTextView.gone()

        msgRecyclerView.adapter = msgPortraitAdapter

        val ltrPaddingH = 26.dp
        val ltrPaddingV = 6.dp
        (goBottomTextView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            bottomMargin = 14.dp
        }
        goBottomTextView.setPadding(ltrPaddingH, ltrPaddingV, ltrPaddingH, ltrPaddingV)
        // The text size is the same in both orientations, and only the padding and bottom margin
        // differ.
        goBottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.textSize13))

        autoScrollToBottom = true
        // Posted so the scroll runs after the swapped adapter has been laid out.
        msgRecyclerView.post { scrollToBottom() }
    }

    private fun switchToLandscape() {
        setBackgroundResource(R.color.liveImBgLandscape)
        topBar.gone()
        bottomBar.gone()

        if (showOnlineOnLandscape) {
            onlineTextView.visible()
        }

        msgRecyclerView.adapter = msgLandscapeAdapter

        // Cancels the pending hide and any running slide so the banner cannot reappear in
        // landscape, where showWelcome also returns early.
        welcomeTextView.removeCallbacks(hideWelcomeRunnable)
        welcomeTextView.animate().cancel()
        welcomeTextView.gone()

        (goBottomTextView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            bottomMargin = 44.dp
        }
        val ltrPaddingH = 10.dp
        val ltrPaddingV = 3.dp
        goBottomTextView.setPadding(ltrPaddingH, ltrPaddingV, ltrPaddingH, ltrPaddingV)
        goBottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.textSize13))

        autoScrollToBottom = true
        msgRecyclerView.post { scrollToBottom() }
    }
}

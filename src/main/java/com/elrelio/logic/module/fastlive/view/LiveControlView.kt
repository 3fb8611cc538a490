/*
 * Overlays the controls of a live stream: a top bar with back, title, capture and a more menu, a
 * bottom bar with message input, danmu, IM, fullscreen and a shopping cart, and, in landscape
 * only, a left bar holding a lock switch. Taps toggle the bars, which slide or fade in and out. A
 * five-second handler timer hides them again; a touch stops the timer and lifting the finger
 * restarts it. A nested gesture listener classifies vertical drags and sends them to the
 * brightness or volume callbacks, depending on which half of the view the drag starts in.
 * Orientation is read at construction and on configuration change, and it decides which controls
 * exist in each layout, while registered untouchable rectangles let touches there skip the gesture
 * handling and the timer.
 */
package com.elrelio.logic.module.fastlive.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.elneren.common.channel.ChannelUtils
import com.elneren.common.ext.gone
import com.elneren.common.ext.invisible
import com.elneren.common.ext.isVisible
import com.elneren.common.ext.visible
import com.elneren.common.util.ActivityUtils
import com.elneren.common.util.click
import com.elrelio.common.ui.StatusBarView
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.listener
import com.elrelio.logic.sys.widget.LottieSwitch

import java.util.LinkedList

import kotlin.LazyThreadSafetyMode

/**
 * to control live layer
 */
class LiveControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Receives the detector's callbacks. GestureDetector reports no up or cancel, so
     * dispatchTouchEvent and onTouchEvent also call this listener directly for those.
     */
    private val gestureDetectorListener = GestureDetectorListener()
    private val gestureDetector = GestureDetector(context, gestureDetectorListener)
    /**
     * Uses the constructing thread's looper, falling back to the main looper, so the delayed hide
     * runs on that thread.
     */
    private val hideHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val hideRunnable = Runnable {
        hide()
    }
    /**
     * Copies of rectangles, in this view's local coordinates, where touches are ignored by the
     * gesture handling and the hide timer. Every event checks them one by one.
     */
    private val untouchableRects = LinkedList<Rect>()

    /**
     * Whether the IM switch may show in landscape. Portrait keeps the flag so switchToLandscape
     * can apply it later.
     */
    private var isExpand = true

    private val animDuration = 300L

    /**
     * Must be inflated before the properties below, because they look up their views inside it
     * during initialization.
     */
    private val topControlView = LayoutInflater.from(context)
        .inflate(R.layout.layout_live_top_control, this, false)
        .also {
            (it.layoutParams as LayoutParams).gravity = Gravity.TOP
        }

    private val statusBarView = topControlView.findViewById<StatusBarView>(R.id.sbv)
    private val titleTextView = topControlView.findViewById<TextView>(R.id.title_textView)

    private val backImageView = topControlView.findViewById<ImageView>(R.id.back_imageView)
        .also {
            it.setOnClickListener { onBack?.invoke() }
        }

    /**
     * setCaptureEnable can disable this view, which also stops its click from reaching onCapture.
     */
    private val captureImageView = topControlView.findViewById<ImageView>(R.id.iv_capture)
        .also {
            it.setOnClickListener { onCapture?.invoke() }
        }

    /**
     * Read by enableShare, and once more when the more popup is first built.
     */
    private var isEnableShare = false
    /**
     * Opens the lazily built popup. If none could be built, the tap does nothing.
     */
    private val ivMoreView = topControlView.findViewById<ImageView>(R.id.iv_more)
        .also {
            it.setOnClickListener {
                topMorePopup?.show(it)
            }
        }

    // null while there is no top activity to attach the popup to
    private val topMorePopup by lazy(LazyThreadSafetyMode.NONE) {
        // The lazy result is cached even when it is null, so the top activity is looked up only on
        // the first tap of the more button.
        val activity = ActivityUtils.getTopActivity() ?: return@lazy null
        object : PopupWindow(activity) {
            init {
                contentView = LayoutInflater.from(activity)
                    .inflate(R.layout.mba_live_more_popup, null)
                isOutsideTouchable = true
                setBackgroundDrawable(ColorDrawable())
                val tvShare = contentView.findViewById<TextView>(R.id.tv_share)
                val tvTipOff = contentView.findViewById<TextView>(R.id.tv_tipOff)
                // The share entry follows isEnableShare as it stands when the popup is built. The
                // tip-off entry appears only on the Huawei channel.
                tvShare.visible(isEnableShare)
                tvTipOff.visible(ChannelUtils.isHuawei())
                tvTipOff.click {
                    dismiss()
                    onTipOffClick?.invoke()
                }
                tvShare.click {
                    dismiss()
                    onShare?.invoke()
                }

                // Restarts the auto-hide that show cancelled, so the bars stay up while the menu
                // is open.
                setOnDismissListener {
                    startHideDelayed()
                }
            }

            fun show(parent: View) {
                // The offsets are in pixels: the menu opens 100 to the left of and 10 above the
                // usual drop-down spot.
                showAsDropDown(parent, -100, -10)
                cancelHideDelayed()
            }
        }
    }

    private val bottomControlView = LayoutInflater.from(context)
        .inflate(R.layout.layout_live_bottom_control, this, false)
        .also {
            (it.layoutParams as LayoutParams).gravity = Gravity.BOTTOM
        }

    /**
     * Starts gone and becomes visible only in landscape, through displayShoppingCart or
     * switchToLandscape. A click also clears the notification dot.
     */
    private val btnShoppingCart = bottomControlView.findViewById<RelativeLayout>(R.id.btn_shopping_cart)
        .also {
            it.gone()
            it.setOnClickListener { v ->
                onShoppingCartClick?.invoke()
                v.findViewById<View>(R.id.iv_notifi_dot).gone()
            }
        }

    /**
     * Hidden until enableDanmu(true). It starts selected, meaning on, and each click flips that
     * state and reports the new value.
     */
    private val danmuSwitchView = bottomControlView.findViewById<ImageView>(R.id.iv_danmu_switch)
        .also {
            it.gone()
            it.isSelected = true
            it.setOnClickListener { _ ->
                it.isSelected = !it.isSelected
                onToggleDanmu?.invoke(it.isSelected)
            }
        }

    /**
     * The message row is visible only in landscape. Portrait makes it invisible, so it keeps its
     * space.
     */
    private val msgLayout = bottomControlView.findViewById<LinearLayout>(R.id.ll_msg)
        .also { it.gone() }

    /**
     * The onInput argument tells the sources apart: 0 for a tap on the input text, 1 for a tap on
     * the style switch.
     */
    private val msgTextView = bottomControlView.findViewById<TextView>(R.id.tv_input)
        .also { it.setOnClickListener { onInput?.invoke(0) } }

    private val msgSendView = bottomControlView.findViewById<TextView>(R.id.tv_send)
        .also { it.setOnClickListener { onSend?.invoke() } }

    /**
     * Besides reporting onInput(1), a click flips the local open flag and swaps the icon through
     * setMsgStyleSwitchView.
     */
    private val msgStyleSwitch = bottomControlView.findViewById<ImageView>(R.id.btn_msg_style_switch)
        .also {
            it.setOnClickListener {
                onInput?.invoke(1)
                msgStyleSwitchIsOpen = !msgStyleSwitchIsOpen
                setMsgStyleSwitchView(msgStyleSwitchIsOpen)
            }
        }

    /**
     * Starts selected, and isImOpen reads this state. Each click flips it and reports the new
     * value.
     */
    private val imSwitchView = bottomControlView.findViewById<ImageView>(R.id.iv_im_switch)
        .also {
            it.isSelected = true
            it.setOnClickListener { _ ->
                it.isSelected = !it.isSelected
                onToggleIm?.invoke(it.isSelected)
            }
        }

    private val fullscreenView = bottomControlView.findViewById<ImageView>(R.id.iv_fullscreen)
        .also {
            it.setOnClickListener { onFullscreen?.invoke() }
        }

    /**
     * Every assignment reapplies the whole portrait or landscape layout, even when the value does
     * not change.
     */
    private var isLandscape = false
        set(value) {
            field = value
            if (value) {
                switchToLandscape()
            } else {
                switchToPortrait()
            }
        }

    private val leftControlView = LayoutInflater.from(context)
        .inflate(R.layout.layout_live_left_control, this, false)
        .also {
            (it.layoutParams as LayoutParams).gravity = Gravity.START or Gravity.CENTER_VERTICAL
            // isLandscape still holds its initial false here, so the left bar starts gone until
            // init sets the real orientation.
            it.visible(isLandscape)
        }

    private val lockSwitch = leftControlView.findViewById<LottieSwitch>(R.id.ls_lock)
        .also {
            // The checked state is the lock flag. A click flips it by hand, then switchLock
            // applies it.
            it.isChecked = false
            it.setOnClickListener { _ ->
                it.isChecked = !it.isChecked
                switchLock()
            }
        }

    /**
     * The host sets these callbacks. When one is null, its control still changes its own views but
     * reports nothing.
     */
    var onToggleDanmu: ((Boolean) -> Unit)? = null
    var onToggleIm: ((Boolean) -> Unit)? = null
    var onBack: (() -> Unit)? = null
    var onCapture: (() -> Unit)? = null
    var onShare: (() -> Unit)? = null
    var onTipOffClick: (() -> Unit)? = null
    var onSend: (() -> Unit)? = null
    var onInput: ((Int) -> Unit)? = null
    var onFullscreen: (() -> Unit)? = null
    var onSwitchLock: ((Boolean) -> Unit)? = null
    var onShoppingCartClick: (() -> Unit)? = null
    /**
     * Fed by vertical drags that start on the left half. While dragging it gets true, the view
     * height, the total move since the down (down y minus current y, positive upward) and the last
     * step; when the drag ends it gets false and zeros.
     */
    var onBrightness: ((Boolean, height: Float, downY: Float, y: Float) -> Unit)? = null
    /**
     * Same contract for drags that start on the right half. Despite the parameter names, all
     * values come from the vertical axis.
     */
    var onVolume: ((Boolean, height: Float, downX: Float, x: Float) -> Unit)? = null

    private var isShowShoppingCart = false

    private var msgStyleSwitchIsOpen = false

    /**
     * When locked, only the left bar responds to taps.
     */
    val isLocked get() = lockSwitch.isChecked
    /**
     * These read visibility, not animation progress, so a bar that is sliding out still counts as
     * shown until its animation ends.
     */
    val isLeftShown get() = leftControlView.isVisible
    val isTopShown get() = topControlView.isVisible
    val isBottomShown get() = bottomControlView.isVisible

    val isImOpen get() = imSwitchView.isSelected

    init {
        // addViewInLayout adds the bars without requesting a layout pass. Later children draw
        // above earlier ones, so the left bar is on top.
        addViewInLayout(topControlView, childCount, topControlView.layoutParams)
        addViewInLayout(bottomControlView, childCount, bottomControlView.layoutParams)
        addViewInLayout(leftControlView, childCount, leftControlView.layoutParams)
        // Setting isLandscape runs switchToPortrait or switchToLandscape, which use every view
        // property above, so this must come after all of them.
        isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * The left bar comes first, so a locked view still shows the lock switch. The top and bottom
     * bars appear only when unlocked.
     */
    fun show(duration: Long = animDuration) {
        showLeftBar(duration)
        if (isLocked) return
        showTopBarWithStatusBar(duration)
        showBottomBar(duration)
    }

    /**
     * Hides every bar regardless of the lock. Each hide returns early if its bar is already gone.
     */
    fun hide(duration: Long = animDuration) {
        hideLeftBar(duration)
        hideTopBarWithStatusBar(duration)
        hideBottomBar(duration)
    }

    /**
     * Unlocked, it hides only when every relevant bar is up, and the left bar counts only in
     * landscape. Any partial state shows everything: in portrait with the top shown and the bottom
     * gone, show runs.
     */
    fun toggle() {
        if (isLocked) {
            if (isLeftShown) {
                hide()
            } else {
                show()
            }
        } else {
            if ((if (isLandscape) isLeftShown else true) && isTopShown && isBottomShown) {
                hide()
            } else {
                show()
            }
        }
    }

    /**
     * Restores the title, the input hint and the expand flag to their defaults. The lock and the
     * orientation are left alone.
     */
    fun reuse() {
        setTitle(null)
        setInputMsg(null)
        setExpand(true)
    }

    fun setTitle(title: String?) {
        titleTextView.text = title
    }

    /**
     * The more button is needed whenever either menu entry can appear: share, or tip-off on the
     * Huawei channel.
     */
    fun enableShare(enable: Boolean) {
        isEnableShare = enable
        ivMoreView.visible(ChannelUtils.isHuawei() || isEnableShare)
    }

    fun enableDanmu(enable: Boolean) {
        danmuSwitchView.visible(enable)
    }

    /**
     * Null or empty input shows the hint and makes the send button disabled and invisible, keeping
     * its space. Any text enables it and shows it.
     */
    fun setInputMsg(msg: String?) {
        if (msg.isNullOrEmpty()) {
            msgTextView.setText(R.string.trtc_msg_hint)
            msgSendView.isEnabled = false
            msgSendView.invisible()
        } else {
            msgTextView.text = msg
            msgSendView.isEnabled = true
            msgSendView.visible()
        }
    }

    /**
     * Shows the muted notice and disables sending, but leaves the send button's visibility as it
     * was.
     */
    fun setInputMutedMsg() {
        msgTextView.setText(R.string.live_end_whole_muted)
        msgSendView.isEnabled = false
    }

    /**
     * In portrait only the flag is stored. The IM switch stays gone until landscape applies it.
     */
    fun setExpand(expand: Boolean) {
        isExpand = expand
        if (isLandscape) {
            imSwitchView.visibility = if (expand) View.VISIBLE else View.GONE
        }
    }

    fun setCaptureEnable(enable: Boolean) {
        captureImageView.isEnabled = enable
    }

    /**
     * Runs after the switch has flipped, so isLocked already holds the new state. The left bar
     * stays up so the user can unlock again.
     */
    private fun switchLock() {
        if (isLocked) {
            hideTopBarWithStatusBar()
            hideBottomBar()
        } else {
            showTopBarWithStatusBar()
            showBottomBar()
        }
        onSwitchLock?.invoke(isLocked)
    }

    /**
     * Children and onTouchEvent see the event first, through super, before the timer and gesture
     * steps below run.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val eventHandled = super.dispatchTouchEvent(ev)
        // Outside the untouchable rectangles, a down stops the auto-hide and an up or cancel
        // restarts it.
        if (inTouchableRect(ev)) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    cancelHideDelayed()
                }
                MotionEvent.ACTION_UP -> {
                    startHideDelayed()
                }
                MotionEvent.ACTION_CANCEL -> {
                    startHideDelayed()
                }
            }
        }
        // Ends the drag even when onTouchEvent did not get this up or cancel. The isTouched flag
        // stops the end from being reported twice.
        when (ev.action) {
            MotionEvent.ACTION_UP -> {
                gestureDetectorListener.dispatchUp(ev)
            }
            MotionEvent.ACTION_CANCEL -> {
                gestureDetectorListener.dispatchCancel(ev)
            }
        }
        return eventHandled
    }

    /**
     * A false result, from onDown over an untouchable rectangle, makes this view decline the
     * gesture, so no later events of that gesture arrive here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val eventHandled = gestureDetector.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                gestureDetectorListener.onUp(event)
            }
            MotionEvent.ACTION_CANCEL -> {
                gestureDetectorListener.onCancel(event)
            }
        }
        return eventHandled
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts the first five-second countdown as soon as the controls appear.
        startHideDelayed()
    }

    override fun onDetachedFromWindow() {
        // Drops every pending hide so none runs after detach. Only the bottom bar's running
        // animation is cancelled.
        hideHandler.removeCallbacksAndMessages(null)
        bottomControlView.animate().cancel()
        super.onDetachedFromWindow()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Called only when the activity handles orientation changes itself; the layout then
        // switches in place.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * The system status bar is shown and its spacer removed, the message row becomes invisible,
     * and the landscape-only controls are removed.
     */
    private fun switchToPortrait() {
        showStatusBar()
        statusBarView.gone()
        msgLayout.invisible()
        fullscreenView.visible()
        imSwitchView.gone()
        btnShoppingCart.gone()
        leftControlView.gone()
    }

    private fun switchToLandscape() {
        // The system status bar follows the top bar, so rotating while the bars are hidden keeps
        // it hidden.
        if (isTopShown) showStatusBar() else hideStatusBar()
        statusBarView.visible()
        msgLayout.visible()
        fullscreenView.gone()
        // Applies the expand flag and the shopping cart choice that were stored while in portrait.
        imSwitchView.visibility = if (isExpand) View.VISIBLE else View.GONE
        btnShoppingCart.visible(isShowShoppingCart)
        leftControlView.alpha = 1F
        leftControlView.visible()
    }

    internal fun startHideDelayed() {
        // Repeated calls queue several copies of the runnable; cancelHideDelayed removes all of
        // them at once.
        hideHandler.postDelayed(hideRunnable, 5000L)
    }

    internal fun cancelHideDelayed() {
        hideHandler.removeCallbacks(hideRunnable)
    }

    /**
     * Runs only in landscape, and fades alpha back to 1 after a hide left it at 0.
     */
    private fun showLeftBar(duration: Long = animDuration) {
        if (!isLeftShown && isLandscape) {
            leftControlView.visible()
            leftControlView.animate()
                .setDuration(duration)
                .alpha(1F)
                .listener {
                    onEnd = { }
                }
                .start()
        }
    }

    /**
     * Fades out and only then sets the bar gone, so isLeftShown stays true during the fade.
     */
    private fun hideLeftBar(duration: Long = animDuration) {
        if (!isLeftShown) {
            return
        }
        leftControlView.animate()
            .setDuration(duration)
            .alpha(0F)
            .listener {
                onEnd = { leftControlView.gone() }
            }
            .start()
    }

    /**
     * The system status bar moves with the top bar only in landscape; portrait keeps it shown.
     */
    private fun showTopBarWithStatusBar(duration: Long = animDuration) {
        showTopBar(duration)
        if (isLandscape) {
            showStatusBar()
        }
    }

    private fun hideTopBarWithStatusBar(duration: Long = animDuration) {
        hideTopBar(duration)
        if (isLandscape) {
            hideStatusBar()
        }
    }

    /**
     * Slides back from the offset hideTopBar left. A bar that was never hidden is already at 0, so
     * it only turns visible.
     */
    private fun showTopBar(duration: Long = animDuration) {
        if (isTopShown) {
            return
        }
        topControlView.visible()
        topControlView.animate()
            .setDuration(duration)
            .translationY(0F)
            .listener {
                onEnd = { }
            }
            .start()
    }

    /**
     * Slides up by its own height and then turns gone. A bar that has not been laid out has height
     * 0, so it vanishes without moving.
     */
    private fun hideTopBar(duration: Long = animDuration) {
        if (!isTopShown) {
            return
        }
        topControlView.animate()
            .setDuration(duration)
            .translationY(-topControlView.height.toFloat())
            .listener {
                onEnd = { topControlView.gone() }
            }
            .start()
    }

    private fun showBottomBar(duration: Long = animDuration) {
        if (isBottomShown) {
            return
        }
        bottomControlView.visible()
        bottomControlView.animate()
            .setDuration(duration)
            .translationY(0F)
            .listener {
                onEnd = { }
            }
            .start()
    }

    /**
     * Mirrors hideTopBar, sliding down by the bar's own height.
     */
    private fun hideBottomBar(duration: Long = animDuration) {
        if (!isBottomShown) {
            return
        }
        bottomControlView.animate()
            .setDuration(duration)
            .translationY(bottomControlView.height.toFloat())
            .listener {
                onEnd = { bottomControlView.gone() }
            }
            .start()
    }

    private fun showStatusBar() {
        // Keeps the layout flags, so content stays laid out behind the status bar, and clears
        // FULLSCREEN so the bar shows. The content does not jump when the bar toggles.
        rootView?.apply {
            systemUiVisibility = (systemUiVisibility
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    ) and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
        }
    }

    private fun hideStatusBar() {
        rootView?.apply {
            // Adds FULLSCREEN on top of the same layout flags, which hides the status bar.
            systemUiVisibility = (systemUiVisibility
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    )
        }
    }

    /**
     * Stores the choice for later rotations; portrait always keeps the cart gone. A visible
     * request for a cart already shown returns early.
     */
    fun displayShoppingCart(visible: Boolean) {
        isShowShoppingCart = visible
        if (isLandscape) {
            if (visible && btnShoppingCart.isVisible) return
            btnShoppingCart.visible(visible)
        } else {
            btnShoppingCart.gone()
        }
    }

    fun setShoppingRemind() {
        // The dot stays until clearShoppingRemind runs or the cart is tapped.
        btnShoppingCart.findViewById<View>(R.id.iv_notifi_dot).visible()
    }

    fun clearShoppingRemind() {
        btnShoppingCart.findViewById<View>(R.id.iv_notifi_dot).gone()
    }

    /**
     * Changes the flag and the icon without calling onInput, unlike a click on the switch.
     */
    fun setMsgStyleSwitchView(flag: Boolean) {
        msgStyleSwitchIsOpen = flag
        if (msgStyleSwitchIsOpen) {
            msgStyleSwitch.setImageResource(R.drawable.icon_msg_style_open_land)
        } else {
            msgStyleSwitch.setImageResource(R.drawable.icon_msg_style_close_land)
        }
    }

    fun clearUntouchableRect() {
        untouchableRects.clear()
    }

    fun addUntouchableRect(rect: Rect) {
        // Stores a copy, so later changes to the caller's Rect have no effect. Rectangles add up
        // until clearUntouchableRect.
        untouchableRects.add(Rect(rect))
    }

    /**
     * True means the point lies outside every untouchable rectangle, which is always the case when
     * none are registered.
     */
    private fun inTouchableRect(e: MotionEvent): Boolean {
        val x = e.x.toInt()
        val y = e.y.toInt()
        untouchableRects.forEach { rect ->
            if (rect.contains(x, y)) {
                return false
            }
        }
        return true
    }

    /**
     * Keeps gesture state for one touch. onDown resets it to Idle, the first scroll picks a mode
     * that holds until the end, and up or cancel reports the end and returns to Idle.
     */
    private inner class GestureDetectorListener : GestureDetector.SimpleOnGestureListener() {

        private var gestureMode: GestureMode = GestureMode.Idle

        /**
         * Set only for downs outside the untouchable rectangles. It lets dispatchUp and
         * dispatchCancel tell whether an end still needs reporting.
         */
        private var isTouched = false

        fun dispatchUp(e: MotionEvent) {
            if (!isTouched) return
            isTouched = false
            onUp(e)
        }

        fun dispatchCancel(e: MotionEvent) {
            if (!isTouched) return
            isTouched = false
            onCancel(e)
        }

        /**
         * Scroll modes get onUp, so their callbacks receive false. Idle and long press end without
         * a report.
         */
        fun onUp(e: MotionEvent) {
            isTouched = false
            when (val mode = gestureMode) {
                is GestureMode.HScroll -> {
                    mode.onUp()
                }
                is GestureMode.VScroll -> {
                    mode.onUp()
                }
                else -> {
                }
            }
            gestureMode = GestureMode.Idle
        }

        /**
         * Ends a drag exactly as up does.
         */
        fun onCancel(e: MotionEvent) {
            isTouched = false
            when (val mode = gestureMode) {
                is GestureMode.HScroll -> {
                    mode.onUp()
                }
                is GestureMode.VScroll -> {
                    mode.onUp()
                }
                else -> {
                }
            }
            gestureMode = GestureMode.Idle
        }

        override fun onDown(e: MotionEvent): Boolean {
            gestureMode = GestureMode.Idle
            val inTouchableRect = inTouchableRect(e)
            if (inTouchableRect) {
                isTouched = true
            }
            return inTouchableRect
        }

        /**
         * A long press blocks scroll handling for the rest of the gesture. When locked it is
         * ignored and drags are ignored too.
         */
        override fun onLongPress(e: MotionEvent) {
            if (!isLocked) {
                gestureMode = GestureMode.LongPress
            }
        }

        /**
         * Any single tap toggles the bars, locked or not.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            toggle()
            return true
        }

        /**
         * The direction is chosen once, on the first scroll event: |distanceX| above |distanceY|
         * picks horizontal, anything else picks vertical.
         */
        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (isLocked) return false
            when (gestureMode) {
                is GestureMode.Idle -> {
                    // These are the fractions of the down point across the view. With width 1080
                    // and a down at x 300, hScale is about 0.28, so a vertical drag goes to
                    // onBrightness.
                    val hScale = e1.x / width
                    val vScale = e1.y / height
                    gestureMode = if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        GestureMode.HScroll(vScale, null)
                    } else {
                        GestureMode.VScroll(hScale, onBrightness, onVolume)
                    }
                }
                is GestureMode.LongPress -> {
                }
                is GestureMode.HScroll -> {
                }
                is GestureMode.VScroll -> {
                }
            }
            // Vertical example: with height 1000, a down at y 600 and the finger now at y 450,
            // move is 150, passed with the step distanceY.
            when (val gestureMode = gestureMode) {
                is GestureMode.HScroll -> {
                    gestureMode.onScrolled(width.toFloat(), e1.x - e2.x, distanceX)
                }
                is GestureMode.VScroll -> {
                    gestureMode.onScrolled(height.toFloat(), e1.y - e2.y, distanceY)
                }
                else -> {
                }
            }
            return true
        }
    }

    /**
     * Idle and LongPress carry no state. The scroll modes keep the callbacks taken at the first
     * scroll, so changing onBrightness or onVolume mid-drag does not affect that drag.
     */
    private sealed class GestureMode {
        object Idle : GestureMode()
        object LongPress : GestureMode()

        /**
         * Reports through onScroll when one is given: true with the span, move and step while
         * dragging, and false with zeros at the end.
         */
        class HScroll(
            private val downVFraction: Float,
            private val onScroll: ((Boolean, height: Float, downY: Float, y: Float) -> Unit)? = null,
        ) : GestureMode() {
            fun onScrolled(max: Float, move: Float, distance: Float) {
                onScroll?.invoke(true, max, move, distance)
            }

            fun onUp() {
                onScroll?.invoke(false, 0F, 0F, 0F)
            }
        }

        // touches on the left half go to onLeftScroll, on the right half to onRightScroll
        class VScroll(
            private val downHFraction: Float,
            private val onLeftScroll: ((Boolean, width: Float, downX: Float, x: Float) -> Unit)? = null,
            private val onRightScroll: ((Boolean, width: Float, downX: Float, x: Float) -> Unit)? = null,
        ) : GestureMode() {
            fun onScrolled(max: Float, move: Float, distance: Float) {
                // A down exactly at the middle, fraction 0.5, counts as the right half.
                if (downHFraction < 0.5) {
                    onLeftScroll?.invoke(true, max, move, distance)
                } else {
                    onRightScroll?.invoke(true, max, move, distance)
                }
            }

            fun onUp() {
                if (downHFraction < 0.5) {
                    onLeftScroll?.invoke(false, 0F, 0F, 0F)
                } else {
                    onRightScroll?.invoke(false, 0F, 0F, 0F)
                }
            }
        }
    }
}

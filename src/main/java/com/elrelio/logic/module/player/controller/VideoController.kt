/*
 * Hosts the player's control overlay: it stacks a gesture layer, a top bar and a bottom bar as
 * children, keyed by gravity, and sends every playback update to each of them in the order they
 * were added. Actions from the children come back through operation. A lock click and a show/hide
 * toggle are handled here, and every action is then forwarded to the attached
 * InterControllerVideo, which also answers the touch queries. Shown and locked state live in two
 * flags, and showing the overlay arms a 5 second auto-hide. Until attachControllerVideo is called,
 * every call into the player is skipped through the null-safe reference.
 */
package com.elrelio.logic.module.player.controller

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView

import com.elrelio.logic.R
import com.elrelio.logic.module.player.interfac.InterControlView
import com.elrelio.logic.module.player.interfac.InterControllerVideo
import com.elrelio.logic.module.player.interfac.InterVideoController
import com.elrelio.logic.module.player.mdoel.DynamicState
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent.CLICK_FULL
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent.CLICK_LOCK
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent.CLICK_NORMAL
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent.CLICK_TOGGLE_PLAY
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent.CLICK_TOGGLE_SHOW_STATE
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent.SEEK_PROGRESS
import com.elrelio.logic.module.player.utils.generateMatchLayoutParams
import com.elrelio.logic.module.player.utils.generateWrapLayoutParams
import com.elrelio.logic.module.player.view.BasePlayerChildView
import com.elrelio.logic.module.player.view.BottomControlView
import com.elrelio.logic.module.player.view.GestureControlView
import com.elrelio.logic.module.player.view.TopControlView

/**
 * 播放控制类.
 *
 */
class VideoController : BasePlayerChildView, InterVideoController {

    /**
     * True while the overlay is shown. It drives toggleController and guards showController and
     * hideController, so each one notifies components only on an actual change.
     */
    private var showing = false

    /**
     * Flipped only by CLICK_LOCK, which includes outNeedUnLocked. The current value is sent to the
     * components again on every load.
     */
    private var isLocked = false

    override fun isShowing(): Boolean = showing

    override fun isLocked(): Boolean = isLocked

    /**
     * 保留一个子控制层的引用，方便动态切换。 使用LinkedHashMap保证顺序，按照顺序添加的。
     */
    private var controlComponents = LinkedHashMap<Int, InterControlView>()

    /**
     * Both animations are single shared instances handed to every component on a visibility
     * change, so all components fade with the same 300 ms animation.
     */
    private val showAnim = AlphaAnimation(0.0f, 1.0f).apply { duration = 300 }

    private val hideAnim = AlphaAnimation(1.0f, 0.0f).apply { duration = 300 }

    private var controllerVideo: InterControllerVideo? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops any running fade so it does not keep going after the view leaves the window.
        showAnim.cancel()
        hideAnim.cancel()
    }

    /**
     * 外部没有截断
     *
     * 控制区域 需要拦截事件。
     */
    override fun touchIntercept(e: MotionEvent): Boolean {
        // Touches are intercepted only while the attached player reports its status view visible.
        // With no player attached, nothing is intercepted.
        return controllerVideo?.statusViewVisible() ?: false
    }

    /**
     * 查询是否是控制条区域内部的区域 如果是内部 真是点击的事件 如果是外部区域 事件消费给手势
     */
    override fun inTouchableRect(e: MotionEvent): Boolean {
        // Coordinates are truncated to ints for the rect test. Example: a rect covering 0..100 by
        // 0..50 and a touch at (40.7, 20.2) tests (40, 20), which is inside, so the method returns
        // false. With no player attached it returns true.
        val x = e.x.toInt()
        val y = e.y.toInt()
        val touchableRectList = controllerVideo?.fetchUntouchableRect() ?: return true
        touchableRectList.forEach {
            if (it.contains(x, y)) {
                return false
            }
        }
        return true
    }

    /**
     * 操作回调
     */
    override fun operation(event: PlayerOperationEvent, obj: Any?) {
        // Single entry point for actions raised by the child components.
        handlerClickEvent(event, obj)
    }

    override fun dynamicState(): DynamicState = getDynamicState()

    /**
     * 处理点击事件
     */
    private fun handlerClickEvent(event: PlayerOperationEvent, obg: Any?) {
        // objects is the value forwarded to the player. For CLICK_LOCK it is replaced by the new
        // lock flag, so the player receives the state rather than the caller's value.
        var objects: Any? = obg
        if (event == CLICK_LOCK) {
            isLocked = !isLocked
            // Components learn the new lock state before the player callback at the end of this
            // method.
            handleLockStateChanged(isLocked)
            objects = isLocked
        } else if (event == CLICK_TOGGLE_SHOW_STATE) {
            toggleController()
        } else if (event == CLICK_TOGGLE_PLAY) {
            controllerVideo?.togglePlay()
        } else if (event == CLICK_FULL) {
            controllerVideo?.onFullScreen()
        } else if (event == CLICK_NORMAL) {
            controllerVideo?.onNormalScreen()
        } else if (event == SEEK_PROGRESS) {
            // A null payload skips seeking. A non-null payload must be an Int position, or the
            // cast throws.
            objects?.let {
                controllerVideo?.seekPlay(it as Int)
            }
        }
        // 回调给底层vid处理，有需要的就处理
        controllerVideo?.handlerClickEvent(event, objects)
    }

    /**
     * Each orientation triggers exactly one of the two broadcasts.
     */
    fun onScreenOrientationChanged(isLandscape: Boolean) {
        if (isLandscape) {
            handleLandscapeChanged()
        }

        if (!isLandscape) {
            handlePortraitChanged()
        }
    }

    /**
     * 传递 需要更新数据
     */
    fun attachControllerVideo(controllerVideo: InterControllerVideo) {
        // Only one player is held, and a later call replaces it.
        this.controllerVideo = controllerVideo
    }

    /**
     * 加载控制面板栏
     */
    fun loadControlView(type: Int, style: Int) {
        // Components are added as CENTER, TOP, then BOTTOM, which is the order every later
        // broadcast follows. The gesture layer fills the view, and the bars wrap their content.
        visibleThis()
        addLayout(GestureControlView(context), Gravity.CENTER, generateMatchLayoutParams())
        addLayout(TopControlView(context), Gravity.TOP)
        addLayout(BottomControlView(context), Gravity.BOTTOM)
        // 处理内部状态
        handlerStyleAndType(style, type)
        handleLockStateChanged(isLocked)
        toggleController()
    }

    /**
     * 移除所有的控制控件
     */
    fun unloadControlView() {
        // The lock and showing flags are left unchanged, so a later load toggles from the current
        // showing state.
        removeAllViews();
        controlComponents.clear();
    }

    /**
     * 外部更新播放或暂停按钮
     */
    fun updatePlayToggle(isPlaying: Boolean) {
        handlePlayStateChanged(isPlaying)
    }

    /**
     * 更新播放进度
     */
    fun updateProgress(progress: Int, playableProgress: Int, duration: Int) {
        handlePlayProgress(progress, playableProgress, duration)
    }

    /**
     * 设置字幕
     */
    fun switchSubtitle(isOpen: Boolean) {
        handleSubtitleChanged(isOpen)
    }

    /**
     * 设置互动
     */
    fun switchInteraction(isOpen: Boolean) {
        handleInteractionChanged(isOpen)
    }

    /**
     * 设置倍速
     */
    fun switchSpeed(speed: Float) {
        handleSpeedChanged(speed)
    }

    /**
     * 设置码率
     */
    fun switchBitrate(bitrate: Int) {
        handleBitrateChanged(bitrate)
    }

    /**
     *
     * 设置下载状态
     */
    fun switchDownloadStateChanged(state: Int) {
        handleDownloadStateChanged(state)
    }


    /**
     * 解锁
     */
    fun outNeedUnLocked() {
        // This runs the same path as a lock click, so it flips the flag rather than forcing it to
        // unlocked, and the player is notified too.
        handlerClickEvent(CLICK_LOCK, null)
    }


    /**
     * 处理样式和视频类型
     */
    private fun handlerStyleAndType(style: Int, type: Int) {
        // This and the broadcast helpers below all visit components in insertion order.
        controlComponents.forEach { entry ->
            entry.value.onControlViewCreated(style, type)
        }
    }

    /**
     * 旋转屏幕
     */
    private fun handleLandscapeChanged() {
        controlComponents.forEach { entry ->
            entry.value.onLandscape()
        }
    }

    /**
     * 竖向屏幕
     */

    private fun handlePortraitChanged() {
        controlComponents.forEach { entry ->
            entry.value.onPortrait()
        }
    }

    /**
     * 设置锁定状态
     */
    private fun handleLockStateChanged(isLocked: Boolean) {
        controlComponents.forEach { entry ->
            entry.value.onLockStateChanged(isLocked)
        }
    }

    /**
     * 播放和暂停
     */
    private fun handlePlayStateChanged(playing: Boolean) {
        controlComponents.forEach { entry ->
            entry.value.onPlayStateChanged(playing)
        }
    }

    /**
     * 设置进度
     */
    private fun handlePlayProgress(progress: Int, playableProgress: Int, duration: Int) {
        controlComponents.forEach { entry ->
            entry.value.onPlayProgress(progress, playableProgress, duration)
        }
    }

    /**
     * 显示和隐藏 的可见性改变
     */
    private fun handleVisibilityChanged(isVisible: Boolean, anim: Animation) {
        controlComponents.forEach { entry ->
            entry.value.onVisibilityChanged(isVisible, anim)
        }
    }

    private fun handleSubtitleChanged(isVisible: Boolean) {
        controlComponents.forEach { entry ->
            entry.value.onSubtitleSwitchChanged(isVisible)
        }
    }

    private fun handleInteractionChanged(isVisible: Boolean) {
        controlComponents.forEach { entry ->
            entry.value.onInteractionSwitchChanged(isVisible)
        }
    }

    private fun handleSpeedChanged(speed: Float) {
        controlComponents.forEach { entry ->
            entry.value.onPlaySpeedChanged(speed)
        }
    }

    private fun handleBitrateChanged(bitrate: Int) {
        controlComponents.forEach { entry ->
            entry.value.onPlayBitrateChanged(bitrate)
        }
    }

    private fun handleDownloadStateChanged(downloadState: Int) {
        controlComponents.forEach { entry ->
            entry.value.onDownloadStateChanged(downloadState)
        }
    }

    /**
     * 切换是否显示controlView
     */
    private fun toggleController() {
        // The current showing flag decides the direction of the toggle.
        if (showing) {
            hideController()
        } else {
            showController()
        }
    }

    /**
     * 隐藏
     */
    fun hideController() {
        if (showing) {
            // Cancels the pending auto-hide before hiding, so the fadeOut runnable cannot fire on
            // an overlay that is already hidden.
            stopFadeOut()
            handleVisibilityChanged(false, hideAnim)
            showing = false
        }
    }

    /**
     * 显示
     */
    fun showController() {
        if (!showing) {
            // The flag is set only after the components are notified.
            startFadeOut()
            handleVisibilityChanged(true, showAnim)
            showing = true
        }
    }

    /**
     * 开始延迟隐藏
     */
    fun startFadeOut() {
        // Removing first keeps at most one pending hide. Calling this again restarts the 5000 ms
        // timer instead of stacking runnables.
        stopFadeOut()
        postDelayed(fadeOut, 5000)
    }

    /**
     * 停止延时
     */
    fun stopFadeOut() {
        removeCallbacks(fadeOut)
    }

    /**
     * Runs after the delay. It hides this overlay and then asks the player to hide its own
     * controller.
     */
    private val fadeOut = Runnable {
        hideController()
        controllerVideo?.hideController()
    }


    /**
     * 布局加入
     */
    private fun addLayout(
        controlView: InterControlView,
        gravity: Int,
        params: FrameLayout.LayoutParams = generateWrapLayoutParams()
    ) {
        params.gravity = gravity
        // The view is appended to the end of the child list without requesting a layout pass. The
        // component is then attached to this controller and registered under its gravity, so a
        // second component with the same gravity replaces the first in the map.
        addViewInLayout(controlView.getControlView(), childCount, params)
        controlView.attach(this)
        controlComponents[gravity] = controlView
    }

    /**
     * 获取有没有笔记布局，并且强转为 iv
     */
    fun fetchNoteView(): View? {
        // Returns the riv_extender_state view inside the CENTER component. Returns null when no
        // CENTER component is registered or that id is not found in it.
        return if (controlComponents.containsKey(Gravity.CENTER)) controlComponents[Gravity.CENTER]?.getControlView()
            ?.findViewById<ImageView>(
                R.id.riv_extender_state
            ) else null
    }

    fun fetchBottomControlHeight(): Int {
        // Reads the BOTTOM component's view height in pixels only when a CENTER key is registered,
        // and otherwise returns 0. It also returns 0 when no BOTTOM component exists, and height
        // stays 0 before the first layout.
        return if (controlComponents.containsKey(Gravity.CENTER)) controlComponents[Gravity.BOTTOM]?.getControlView()?.height
            ?: 0
        else
            0
    }


}

/*
 * Turns touches on a video player overlay into player actions. A single tap toggles the controls,
 * a double tap toggles playback, a long press runs a speed-up, a horizontal drag seeks, and a
 * vertical drag changes brightness on the left half and volume on the right half. Events go from
 * onTouchEvent through the GestureDetector to the inner listener. The listener keeps a GestureMode
 * that is chosen on the first scroll step and reset to Idle on down, up and cancel. Progress,
 * duration and play state come from the player callbacks and are cached in fields that the seek
 * and speed gestures read.
 */
package com.elrelio.logic.module.player.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.animation.Animation
import android.widget.ImageView

import com.elneren.common.ext.gone
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.isVisible
import com.elneren.common.ext.scanForActivity
import com.elneren.common.ext.second2Time
import com.elneren.common.ext.visible
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.click
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.fastlive.manager.AudioManager
import com.elrelio.logic.module.fastlive.utils.BrightnessHelper
import com.elrelio.logic.module.player.interfac.InterVideoController
import com.elrelio.logic.module.player.mdoel.PlayerOperationEvent
import com.elrelio.logic.sys.network.isCurNetConnected
import kotlinx.android.synthetic.main.mba_vod_gesture_view.view.*
import kotlin.math.abs

class GestureControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BasisComponentView(context, attrs) {
    /**
     * Kept as a field so onTouchEvent can call its onUp and onCancel directly, because
     * GestureDetector reports no up or cancel callback of its own.
     */
    private val gestureDetectorListener = GestureDetectorListener()
    private val gestureDetector = GestureDetector(context, gestureDetectorListener)
    /**
     * Cached from onPlayProgress, in whatever unit it delivers; the seek gesture uses these as its
     * starting point and upper bound.
     */
    private var progress = 0
    private var duration = 0
    /**
     * Starts true, so a long press can speed up before the first play-state callback arrives.
     */
    private var isPlaying = true

    init {
        LayoutInflater.from(context).inflate(R.layout.mba_vod_gesture_view, this, true)
        player_lock.click {
            controller?.operation(PlayerOperationEvent.CLICK_LOCK)
        }
        player_note.click {
            controller?.operation(PlayerOperationEvent.CLICK_NOTE, it)
        }
    }

    /**
     * Checked together with the lock state before scroll and long-press gestures are allowed.
     */
    private fun isGestureEnabled() = state().enableGesture()

    override fun onPlayStateChanged(playing: Boolean) {
        isPlaying = playing
    }

    override fun onPlayProgress(progress: Int, playableProgress: Int, duration: Int) {
        //播放进度
        this.progress = progress
        this.duration = duration
        tv_progress.text = progress.second2Time()
        tv_duration.text = duration.second2Time()
        video_progress.max = duration
        video_progress.progress = progress
    }

    override fun onLockStateChanged(isLocked: Boolean) {
        // The note button hides on lock even though canVisibleNote also checks isLocked(), because
        // the lock state passed in here may be newer than what isLocked() reports.
        player_note.visible(canVisibleNote && !isLocked)
        setAnimatorLock(isLocked)
    }

    // Plays the lock icon animation forward when locking, backward when unlocking
    private fun setAnimatorLock(lock: Boolean) {
        // Each call builds a new 500 ms animator that drives player_lock.progress, from 0 to 1 on
        // lock and from 1 to 0 on unlock.
        val animator = if (lock) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)
        animator.duration = 500
        animator.addUpdateListener {
            player_lock?.let { lock ->
                lock.progress = it.animatedValue as Float
            }
        }
        animator.start()
    }

    private val canVisibleNote: Boolean
        get() = (!isADStyle() && !isIntroType() && !isExamType() && !isGlobalTrySeeType() && !isGlobalType() && !isLocked() && !isLandType() && !isOfflineType() || isOfflineType() && isCurNetConnected() && !isLocked())

    private val canVisibleLock: Boolean
        get() = !isADStyle() && isLandscape()

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation) {
        if (isVisible) {
            player_note.visible(canVisibleNote)
            player_lock.visible(canVisibleLock)
        } else {
            player_note.gone()
            player_lock.gone()
        }
    }

    override fun onPortrait() {
        // Orientation changes show a button only when its own rule allows it and the controls are
        // currently showing.
        player_lock.visible(canVisibleLock && isShowing())
        player_note.visible(canVisibleNote && isShowing())
    }

    override fun onLandscape() {
        player_lock.visible(canVisibleLock && isShowing())
        player_note.visible(canVisibleNote && isShowing())
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Asks the parent not to intercept on every event, so a scrolling container cannot take
        // over a drag partway through.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        controller?.let {
            // A down outside the controller's touchable rect returns false so it can reach views
            // below; without a controller, nothing is handled.
            if (event.actionMasked == MotionEvent.ACTION_DOWN && !it.inTouchableRect(event)) return false
        } ?: let {
            return false
        }

        // The detector sees every event first, and ACTION_UP and ACTION_CANCEL are then forwarded
        // so the listener can end the current mode.
        val consumed = gestureDetector.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_CANCEL -> {
                gestureDetectorListener.onCancel(event)
            }

            MotionEvent.ACTION_UP -> {
                gestureDetectorListener.onUp(event)
            }
        }
        return consumed
    }

    /**
     * Per-gesture state: it stays Idle until the first scroll step and then locks one direction
     * for the rest of that gesture.
     */
    private sealed class GestureMode {
        object Idle : GestureMode()
        object LongPress : GestureMode()
        /**
         * Calls onScroll with touched=true during the drag and once with touched=false and zeros
         * on release.
         */
        class HScroll(
            private val downVFraction: Float,//按下时竖轴百分比
            private val onScroll: ((touched: Boolean, max: Float, move: Float, distance: Float) -> Unit)? = null
        ) : GestureMode() {
            fun onScrolled(max: Float, move: Float, distance: Float) {
                onScroll?.invoke(true, max, move, distance)
            }

            fun onUp() {
                onScroll?.invoke(false, 0f, 0f, 0f)
            }
        }

        class VScroll(
            private val downHFraction: Float,
            private val onLeftScroll: ((touched: Boolean, max: Float, move: Float, distance: Float) -> Unit)? = null,
            private val onRightScroll: ((touched: Boolean, max: Float, move: Float, distance: Float) -> Unit)? = null
        ) : GestureMode() {
            fun onScrolled(max: Float, move: Float, distance: Float) {
                // The view is split at half width. For example, a drag starting at x=300 in a
                // 1080-wide view gives 0.28, which goes to the left callback (brightness).
                if (downHFraction < 0.5) {
                    onLeftScroll?.invoke(true, max, move, distance)
                } else {
                    onRightScroll?.invoke(true, max, move, distance)
                }
            }

            fun onUp() {
                if (downHFraction < 0.5) {
                    onLeftScroll?.invoke(false, 0f, 0f, 0f)
                } else {
                    onRightScroll?.invoke(false, 0f, 0f, 0f)
                }
            }
        }
    }

    /**
     * Shows the dragged position on the labels and bar without seeking; the real seek happens on
     * release.
     */
    private fun updateFFTime(position: Long, duration: Long) {
        tv_progress?.let {
            it.text = position.second2Time()
        }
        tv_duration?.let {
            it.text = duration.second2Time()
        }
        video_progress?.let {
            it.max = duration.toInt()
            it.progress = position.toInt()
        }
    }

    /**
     * Hides the seek, volume and brightness overlays together.
     */
    private fun hideChangeView() {
        layout_progress.gone()
        layout_volume.gone()
        layout_brightness.gone()
    }

    inner class GestureDetectorListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Resolves to null when no Activity can be found from the context, and onBrightness then
         * does nothing.
         */
        private val brightnessHelper by lazy {
            context.scanForActivity()?.let {
                BrightnessHelper(it)
            }
        }
        private val audioManager by lazy {
            AudioManager()
        }

        /**
         * Shared by onDown, onScroll and onLongPress, which set it, and by onUp and onCancel,
         * which end it.
         */
        private var gestureMode: GestureMode = GestureMode.Idle

        fun onUp(e: MotionEvent) {
            when (gestureMode) {
                is GestureMode.HScroll -> {
                    (gestureMode as GestureMode.HScroll).onUp()
                }
                is GestureMode.VScroll -> {
                    (gestureMode as GestureMode.VScroll).onUp()
                }
                // ACTION_UP and ACTION_CANCEL end a long press through onLongPress(true), which
                // hides the speed overlay and sends PRESS_SPEED_STOP.
                GestureMode.LongPress -> {
                    onLongPress(true)
                }
                else -> {}
            }
            // Resetting to Idle makes the next gesture choose its direction again.
            gestureMode = GestureMode.Idle
        }

        fun onCancel(e: MotionEvent) {
            when (gestureMode) {
                is GestureMode.HScroll -> {
                    (gestureMode as GestureMode.HScroll).onUp()
                }
                is GestureMode.VScroll -> {
                    (gestureMode as GestureMode.VScroll).onUp()
                }
                GestureMode.LongPress -> {
                    onLongPress(true)
                }
                else -> {}
            }
            gestureMode = GestureMode.Idle
        }

        override fun onDown(e: MotionEvent): Boolean {
            // For ACTION_DOWN, the detector's result becomes the view's return value. Returning
            // false outside the touchable rect therefore stops the rest of that gesture from
            // arriving.
            gestureMode = GestureMode.Idle
            controller?.let {
                return it.inTouchableRect(e)
            }
            return false
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // onSingleTapConfirmed fires only after the double-tap timeout, so a double tap never
            // also toggles the controls.
            if (!touchIntercept(e)) {
                controller?.operation(PlayerOperationEvent.CLICK_TOGGLE_SHOW_STATE)
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // While locked, a double tap is consumed without toggling playback.
            if (isLocked()) return true
            if (!touchIntercept(e)) {
                controller?.operation(PlayerOperationEvent.CLICK_TOGGLE_PLAY, "doubleTap")
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            // A long press is refused only when the player is locked and gestures are disabled;
            // when locked with gestures enabled, it still runs.
            if (isLocked() && !isGestureEnabled()) {
                return
            }
            controller?.let {
                if (it.inTouchableRect(e)) {
                    gestureMode = GestureMode.LongPress
                    onLongPress(false)
                }
            }
        }

        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // Returning false rejects the scroll when the player is locked, when touchIntercept
            // claims the start point, or when gestures are disabled.
            if (isLocked() || touchIntercept(e1) || !isGestureEnabled()
            ) {
                return false
            }
            when (gestureMode) {
                GestureMode.Idle -> {
                    // The start point as fractions of the view size; only hFraction decides
                    // anything later, through VScroll.
                    val hFraction = e1.x / width
                    val vFraction = e1.y / height
                    // The dominant axis of the first scroll step picks the mode, and ties go
                    // vertical. For example, distanceX=-12 and distanceY=5 gives HScroll.
                    gestureMode = if (abs(distanceX) > abs(distanceY)) {
                        GestureMode.HScroll(
                            downVFraction = vFraction,
                            onScroll = { b, m, f, d ->
                                onProgress(b, m, f, d)
                            })
                    } else {
                        GestureMode.VScroll(
                            downHFraction = hFraction,
                            onLeftScroll = { b, m, f, d ->
                                onBrightness(b, m, f, d)
                            },
                            onRightScroll = { b, m, f, d ->
                                onVolume(b, m, f, d)
                            }
                        )
                    }
                }
                GestureMode.LongPress -> {

                }

                is GestureMode.HScroll -> {

                }
                is GestureMode.VScroll -> {

                }
            }
            // Passes the view size as max, the total displacement since the down event as move,
            // and the latest step as distance. Both move and distance are positive when the finger
            // moves left or up.
            when (gestureMode) {
                is GestureMode.HScroll -> {
                    (gestureMode as GestureMode.HScroll).onScrolled(
                        width.toFloat(),
                        e1.x - e2.x,
                        distanceX
                    )
                }
                is GestureMode.VScroll -> {
                    (gestureMode as GestureMode.VScroll).onScrolled(
                        height.toFloat(),
                        e1.y - e2.y,
                        distanceY
                    )
                }
                else -> {}
            }
            return true
        }

        private var lastProgress = 0
        private var maxProgress = 0
        private var newProgress = 0

        fun onProgress(touched: Boolean, max: Float, move: Float, distance: Float) {
            if (touched) {
                if (!layout_progress.isVisible()) {
                    layout_progress.visible()
                }
                // Recomputed on each step from the cached progress and the total move, so steps do
                // not add up. The cache keeps updating during playback, so the base moves with it.
                // For example, progress 100 and a drag right by half the width gives move/max=-0.5
                // and 100+90=190, clamped to 0..duration.
                lastProgress = progress
                maxProgress = duration
                newProgress = (lastProgress - move / max * 180).toInt()
                newProgress =
                    if (newProgress < 0) 0 else if (newProgress <= maxProgress) newProgress else maxProgress
                updateFFTime(newProgress.toLong(), duration.toLong())
            } else {
                layout_progress.gone()
                // The seek is sent only on release, using the last clamped value shown during the
                // drag.
                controller?.operation(PlayerOperationEvent.SEEK_PROGRESS, newProgress)
            }
        }

        fun onVolume(touched: Boolean, max: Float, move: Float, distance: Float) {
            if (touched) {
                // Volume changes step by step by distance/max. For example, a 200 px upward step
                // on a 2000 px tall view adds 0.1, which shows as 10 more on the 0–100 bar.
                audioManager.currVolumePercent += distance / max
                if (!layout_volume.isVisible()) {
                    layout_volume.visible()
                }

                volume_progress.max = 100
                volume_progress.progress = (audioManager.currVolumePercent * 100).toInt()

            } else {
                layout_volume.gone()
            }
        }

        fun onBrightness(touched: Boolean, max: Float, move: Float, distance: Float) {
            if (brightnessHelper == null) return

            if (touched) {
                // Uses the same step rule as volume, then reads the brightness back so the bar
                // shows the value the helper actually holds.
                brightnessHelper!!.setBrightness(brightnessHelper!!.getBrightness() + distance / max)
                if (!layout_brightness.isVisible()) {
                    layout_brightness.visible()
                }
                brightness_progress.max = 100
                brightness_progress.progress = (brightnessHelper!!.getBrightness() * 100).toInt()
            } else {
                layout_brightness.gone()
            }
        }

        /**
         * A private overload, separate from the detector's onLongPress(MotionEvent): false starts
         * the speed-up and true ends it.
         */
        private fun onLongPress(isUp: Boolean) {
            if (isUp) {
                // 结束长按
                layout_speed.gone()
                controller?.operation(PlayerOperationEvent.PRESS_SPEED_STOP)
            } else {
                // 开始长按
                val speed = controller?.dynamicState()?.playSpeed() ?: 1.0f
                // The speed-up starts only while playing. At a 2.0 speed it shows a tip and does
                // nothing, though the later release still sends PRESS_SPEED_STOP.
                if (isPlaying) {
                    if (speed == 2.0f) {
                        toastShort(context.getString(R.string.double_speed_tip))
                        return
                    }
                    context?.let {
                        CommonUtils.vibratorAlert(it)
                    }
                    layout_speed.visible()
                    controller?.operation(PlayerOperationEvent.PRESS_SPEED_START)
                }
            }
        }
    }

    /**
     * Exposes the note button to callers outside this view.
     */
    fun getNoteView(): ImageView {
        return player_note
    }
}

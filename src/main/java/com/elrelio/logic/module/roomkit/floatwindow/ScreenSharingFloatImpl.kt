/*
 * Shows a small draggable overlay with a running share timer while the user's own screen share is
 * active and the app is in the background. onInit inflates the view, builds overlay layout params,
 * and subscribes to the two screen-share engine events and to app foreground changes. onUnInit
 * undoes those steps and drops pending messages. Engine events set the sharing flags, and
 * background and foreground switches add and remove the overlay. Every delayed action (folding,
 * expanding and the one-second timer tick) runs through one Handler on the thread that created
 * this object.
 */
package com.elrelio.logic.module.roomkit.floatwindow

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.TimeUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.roomkit.ICRControllerCenter
import com.elrelio.logic.module.roomkit.engine.EngineEventParams
import com.elrelio.logic.module.roomkit.engine.ICREngineEvent
import com.elrelio.logic.module.roomkit.engine.ICREngineEventResponder
import com.elrelio.logic.sys.utils.AppLifecycle

class ScreenSharingFloatImpl : ICREngineEventResponder, AppLifecycle.OnAppForegroundStateChangedListener {
    companion object {
        /**
         * Message codes for implHandler; WAIT_DELAY is the idle time in milliseconds before the
         * overlay folds, posted on first show and after each touch release.
         */
        const val MSG_EXPAND_FLOAT = 0
        const val MSG_FOLD_FLOAT = 1
        const val MSG_RECORD_COUNT_TIME = 2

        const val WAIT_DELAY = 3_000L
    }

    private var context: Context? = null

    private var floatingWindowView: View? = null

    private var windowManager: WindowManager? = null

    private var windowLayoutParams: WindowManager.LayoutParams? = null

    private var tvRecordTime: TextView? = null

    private var isScreenSharing: Boolean = false

    private var isShowing: Boolean = false

    private var isFirstShowing: Boolean = true

    private var countTime: Long = 0L

    private var isExpand = true

    /**
     * Built from the creating thread's Looper, so this class must be constructed on a thread that
     * has one, such as the main thread, or the non-null assertion throws.
     */
    private val implHandler = object : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_FOLD_FLOAT -> handlerFoldView()

                MSG_EXPAND_FLOAT -> handlerExpandView()

                MSG_RECORD_COUNT_TIME -> {
                    // Ticks once per second while sharing is active
                    if (isScreenSharing) {
                        // The label shows the count before it is raised, so the first tick
                        // displays zero and each later tick one second more.
                        handlerRecordTime()
                        countTime += 1
                        sendEmptyMessageDelayed(MSG_RECORD_COUNT_TIME, 1_000L)
                    }
                }

                else -> {}
            }
        }
    }


    fun onInit(context: Context?) {
        if (context == null) {
            return
        }

        this.context = context

        // Inflated without a parent; the touch handlers set in handlerScreenSharingView only take
        // effect if the layout's root is a ScreenSharingIndicateFloatView, since the cast there
        // yields null otherwise and the block is skipped.
        floatingWindowView = LayoutInflater.from(context).inflate(R.layout.view_icr_screen_sharing_indicate, null, false)

        handlerScreenSharingView()

        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        windowLayoutParams = initWindowLayoutParams()

        // Only the start and finish of the local screen share are handled; any other event falls
        // to the empty branch in onEngineEvent.
        ICRControllerCenter.subscribeEngine(
            arrayOf(
                ICREngineEvent.SELF_SCREEN_SHARING,
                ICREngineEvent.SELF_SCREEN_SHARE_FINISH
            ), this
        )

        AppLifecycle.registerAppForegroundStateChangedListener(this)
    }

    fun onUnInit() {

        // Drops pending fold, expand and timer messages so none of them fire against the cleared
        // view.
        implHandler.removeCallbacksAndMessages(null)

        hideFloatingWindow()

        floatingWindowView = null

        windowManager = null

        context = null

        ICRControllerCenter.unSubscribeEngine(
            arrayOf(
                ICREngineEvent.SELF_SCREEN_SHARING,
                ICREngineEvent.SELF_SCREEN_SHARE_FINISH
            ), this
        )

        AppLifecycle.removeAppForegroundStateChangedListener(this)

    }

    private fun handlerScreenSharingView() {
        (floatingWindowView as? ScreenSharingIndicateFloatView)?.apply {
            // Pressing cancels a pending fold so the overlay stays as it is while being dragged.
            onTouchDownCallback = {
                implHandler.removeMessages(MSG_FOLD_FLOAT)
            }

            onTouchUpCallback = {
                implHandler.sendEmptyMessageDelayed(MSG_FOLD_FLOAT, WAIT_DELAY)
            }

            // The view reports release before the tap, so a tap on a folded overlay first posts a
            // fold after WAIT_DELAY and then expands at once; it folds again 3 seconds later.
            onSingleTapUpCallback = {
                if (!isExpand) {
                    implHandler.sendEmptyMessage(MSG_EXPAND_FLOAT)
                }
            }

            tvRecordTime = this.findViewById(R.id.tv_record_time)
        }
    }

    private fun showFloatingWindow() {
        // The isShowing guard keeps addView from being called twice for the same view.
        if (!isShowing) {
            windowManager?.let {
                it.addView(floatingWindowView, windowLayoutParams)
                isShowing = true
                // Only the first show after a share starts folds the overlay and starts the timer;
                // the timer keeps ticking while hidden, so later shows display the accumulated
                // time.
                if (isFirstShowing) {
                    isFirstShowing = false
                    implHandler.sendEmptyMessageDelayed(MSG_FOLD_FLOAT, WAIT_DELAY)
                    implHandler.sendEmptyMessage(MSG_RECORD_COUNT_TIME)
                }
            }
        }
    }

    private fun hideFloatingWindow() {
        if (isShowing) {
            windowManager?.let {
                // Cancels any pending fold so it does not fire while the view is detached.
                implHandler.removeMessages(MSG_FOLD_FLOAT)
                it.removeView(floatingWindowView)
                isShowing = false
            }
        }
    }

    fun isShowing() = isShowing

    override fun onEngineEvent(event: ICREngineEvent, params: EngineEventParams?) {
        when (event) {
            ICREngineEvent.SELF_SCREEN_SHARING -> {
                isScreenSharing = true
                // Sharing start only arms the flags; the overlay appears when the app next goes to
                // the background.
                isFirstShowing = true
            }

            ICREngineEvent.SELF_SCREEN_SHARE_FINISH -> {
                // Stopping the tick and zeroing countTime means the next share restarts the timer
                // from zero.
                implHandler.removeMessages(MSG_RECORD_COUNT_TIME)
                isScreenSharing = false
                isFirstShowing = false
                countTime = 0
                hideFloatingWindow()
            }

            else -> {}
        }
    }

    /**
     * Foreground hides the overlay and background shows it, but only while a share is active.
     */
    override fun onForeground() {
        if (isScreenSharing) {
            hideFloatingWindow()
        }
    }

    override fun onBackground() {
        if (isScreenSharing) {
            showFloatingWindow()
        }
    }

    private fun handlerExpandView() {
        (floatingWindowView as? ScreenSharingIndicateFloatView)?.apply {
            setBackgroundResource(R.drawable.shape_icr_screen_sharing_float_expand_bg)
            findViewById<View>(R.id.expand_layout).visible()
            findViewById<View>(R.id.fold_layout).gone()
            isExpand = true
        }
    }

    private fun handlerFoldView() {
        (floatingWindowView as? ScreenSharingIndicateFloatView)?.apply {
            setBackgroundResource(R.drawable.shape_icr_screen_sharing_float_fold_bg)
            findViewById<View>(R.id.expand_layout).gone()
            findViewById<View>(R.id.fold_layout).visible()
            isExpand = false
        }
    }

    private fun handlerRecordTime() {
        val timeString = TimeUtils.minutesTimeSpan(countTime)
        tvRecordTime?.text = timeString
    }

    private fun initWindowLayoutParams(): WindowManager.LayoutParams {
        // Overlay window type depends on the platform version
        val windowType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            WindowManager.LayoutParams.TYPE_PHONE
        } else {
            WindowManager.LayoutParams.TYPE_TOAST
        }

        val layoutParams = WindowManager.LayoutParams(windowType)
        // Not focusable, so key input and focus stay with whatever app is in front, while touches
        // on the overlay still reach the view.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.format = PixelFormat.TRANSLUCENT
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which the drag
        // code in the view adds to directly.
        layoutParams.gravity = Gravity.LEFT or Gravity.TOP

        return layoutParams
    }
}

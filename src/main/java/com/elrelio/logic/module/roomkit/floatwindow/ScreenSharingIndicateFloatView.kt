/*
 * Hosts the overlay's content and lets the user drag its window, then moves it to a side when the
 * finger lifts. A GestureDetector turns touches into down, scroll and tap calls. On the first
 * press the view caches its own WindowManager.LayoutParams, then edits x and y on that object
 * through updateViewLayout. Press, release and tap are reported through the three callbacks, which
 * the owner uses to schedule folding and expanding.
 */
package com.elrelio.logic.module.roomkit.floatwindow

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.LinearLayout

import com.elneren.common.ext.getScreenHeight
import com.elneren.common.ext.getScreenWidth

class ScreenSharingIndicateFloatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), GestureDetector.OnGestureListener {

    /**
     * Raw screen coordinates of the last pointer position seen, updated on press and on every
     * scroll step.
     */
    private var lastX = 0F
    private var lastY = 0F

    private var layoutParams: WindowManager.LayoutParams? = null

    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    private var windowManager: WindowManager? = null
    private var gestureDetector: GestureDetector? = null

    init {
        gestureDetector = GestureDetector(context, this)
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        screenWidth = getScreenWidth(context)
        screenHeight = getScreenHeight(context)
    }

    var onTouchDownCallback: (() -> Unit)? = null

    var onSingleTapUpCallback: (() -> Unit)? = null

    var onTouchUpCallback: (() -> Unit)? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Release and cancel are handled here because GestureDetector has no release callback;
            // they run before the detector sees the event, so onTouchUp precedes onSingleTapUp.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onTouchUp()
            }
        }
        return gestureDetector?.onTouchEvent(event) ?: super.onTouchEvent(event)
    }

    override fun onDown(e: MotionEvent): Boolean {
        lastX = e.rawX
        lastY = e.rawY
        // The cast assumes the view was added with WindowManager.LayoutParams; that object is then
        // edited in place for all later moves.
        if (layoutParams == null) layoutParams = getLayoutParams() as WindowManager.LayoutParams
        onTouchDownCallback?.invoke()
        return false
    }

    override fun onShowPress(e: MotionEvent) {}

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        onSingleTapUpCallback?.invoke()
        return false
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {

        layoutParams?.let {
            val currentX = e2.rawX
            val currentY = e2.rawY
            // Moves by the distance since the last step, e.g. lastX 100 and rawX 130 add 30 to x.
            val moveX = currentX - lastX
            val moveY = currentY - lastY
            it.x = it.x + moveX.toInt()
            it.y = it.y + moveY.toInt()
            windowManager?.updateViewLayout(this, it)
            lastX = currentX
            lastY = currentY
        } ?: run {
            layoutParams = getLayoutParams() as WindowManager.LayoutParams
        }

        return false
    }

    override fun onLongPress(e: MotionEvent) {

    }

    override fun onFling(
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    // Snaps the window to the nearer horizontal screen edge
    private fun onTouchUp() {
        // Uses the last pointer x, not the window x; with a 1080-pixel width, lastX 700 exceeds
        // 540, so x becomes 1080.
        if (lastX > screenWidth / 2) {
            layoutParams?.x = screenWidth
        } else {
            layoutParams?.x = 0
        }

        windowManager?.updateViewLayout(this, layoutParams)
        onTouchUpCallback?.invoke()
    }

    /**
     * Does nothing until a press or scroll has cached the layout params.
     */
    fun updateLayoutParams(block: (WindowManager.LayoutParams) -> Unit) {
        layoutParams?.let {
            block.invoke(it)
            windowManager?.updateViewLayout(this, it)
        }
    }
}

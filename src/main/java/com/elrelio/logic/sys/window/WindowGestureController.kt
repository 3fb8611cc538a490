/*
 * Turns touches on a FloatWindow into window moves and tap callbacks, using a GestureDetector that
 * also receives double-tap events once attach has run. Scroll events compute the window position
 * from the first and the current touch. Single-tap-confirmed and double-tap events call the
 * window's click methods. All handlers return false.
 */
package com.elrelio.logic.sys.window

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import com.elneren.common.util.getStatusBarHeight
import kotlin.math.abs

/**
 * 手势操作控制类
 *
 */

class WindowGestureController(val context: Context, private val dragEnable: Boolean) :
    GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private var gestureDetector: GestureDetector? = null

    /**
     * Null until attach, so until then drags and taps reach no window.
     */
    private var floatWindow: FloatWindow? = null

    private var floatX = 0

    private var floatY = 0

    private var rawX = 0

    private var rawY = 0

    private var moveDeltaX = 0

    private var moveDeltaY = 0

    init {
        gestureDetector = GestureDetector(context, this)
    }

    fun attach(floatWindow: FloatWindow) {
        this.floatWindow = floatWindow
        // Single-tap-confirmed and double-tap events both come through this listener, so neither
        // is reported before attach.
        gestureDetector?.setOnDoubleTapListener(this)
    }

    fun processTouch(motionEvent: MotionEvent) = gestureDetector?.onTouchEvent(motionEvent)

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onScroll(
        e1: MotionEvent, e2: MotionEvent,
        distanceX: Float, distanceY: Float
    ): Boolean {
        if (!dragEnable) {
            return false
        }
        //rawX和rawY表示拖拽开始时手指相对窗口的坐标（rawY加上状态栏高度），初始位置不变
        rawX = e1.x.toInt()
        // Example: touching at 30,40 inside the window with a 60px status bar gives rawX 30 and
        // rawY 100. With the finger then at screen point 230,500, the window moves to 200,400.
        rawY = e1.y.toInt() + getStatusBarHeight()

        //floatX和floatY表示拖拽过程中相关联时刻的手指所在的屏幕中坐标，一直随着手指拖拽而改变
        floatX = e2.rawX.toInt()
        floatY = e2.rawY.toInt()

        //坐标增量，窗口距离手指的初始距离
        moveDeltaX = floatX - rawX
        moveDeltaY = floatY - rawY
        // An update happens only when the finger has moved more than MIN_MOVE_DISTANCE on x or y
        // since the drag began. Movements of 15,10 leave the window where it is.
        if (abs(e2.rawX - e1.rawX) > IWindow.MIN_MOVE_DISTANCE || abs(e2.rawY - e1.rawY) > IWindow.MIN_MOVE_DISTANCE) {
            floatWindow?.updateWindowViewLayout(moveDeltaX, moveDeltaY)
        }

        return false
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        floatWindow?.onDoubleClick()
        return false
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        floatWindow?.onSingleClick()
        return false
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return false
    }

    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onFling(
        e1: MotionEvent, e2: MotionEvent,
        velocityX: Float, velocityY: Float
    ): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }
}

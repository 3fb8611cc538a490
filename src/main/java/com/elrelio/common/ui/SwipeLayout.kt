/*
 * A row that slides sideways to reveal what lies behind it: the first child stays at the end
 * edge (e.g. a skip button), the last child is the row on top. Dragging the top row to the start
 * by more than half the hidden width opens it; setLockDrag stops dragging.
 */
package com.elrelio.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * The top row follows the finger only between closed and fully open. ViewBinderHelper keeps the
 * open or closed state per item through onStateChanged.
 */
class SwipeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * settle sets this as soon as a move starts, before any slide animation ends. onLayout reads
     * it to put the top row back at its open or closed place after every layout pass.
     */
    var isOpened = false
        private set

    private var lockDrag = false

    // ViewBinderHelper 记录开关状态
    internal var onStateChanged: ((opened: Boolean) -> Unit)? = null

    /**
     * The top row is the last child because FrameLayout draws its children in order. With fewer
     * than two children secondaryWidth is 0, so the row cannot move at all.
     */
    private val mainView: View? get() = if (childCount > 0) getChildAt(childCount - 1) else null
    private val secondaryWidth: Int get() = if (childCount > 1) getChildAt(0).width else 0

    private val dragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int) = !lockDrag && child === mainView

        override fun getViewHorizontalDragRange(child: View) = secondaryWidth

        // Keeps the row between fully open and closed: with a 120 px hidden child, left stays
        // within -120..0.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) =
            left.coerceIn(-secondaryWidth, 0)

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // xvel is in pixels per second and negative towards the start. With a 120 px hidden
            // child, letting go at left -70 opens the row because it is past -60. Letting go at
            // -40 opens it only on a start-ward fling faster than 1000.
            val open = releasedChild.left < -secondaryWidth / 2 || xvel < -1000
            settle(open, true)
        }
    })

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (childCount > 1) {
            val secondary = getChildAt(0)
            val w = secondary.measuredWidth
            secondary.layout(width - w, secondary.top, width, secondary.bottom)
        }
        // super.onLayout puts every child back at its gravity position, so the hidden child is
        // moved flush with the end edge. The row is then shifted by the gap to its wanted left:
        // open with 120 px gives -120 - 0 = -120.
        mainView?.offsetLeftAndRight((if (isOpened) -secondaryWidth else 0) - (mainView?.left ?: 0))
    }

    fun setLockDrag(lock: Boolean) {
        lockDrag = lock
    }

    fun open(animate: Boolean) = settle(true, animate)

    fun close(animate: Boolean) = settle(false, animate)

    /**
     * isOpened changes before the row moves, so onStateChanged fires once per real change, even
     * while a slide is still running. With no animation, or when smoothSlideViewTo reports the row
     * is already there, the drag helper is stopped and the row jumps to the target.
     */
    private fun settle(open: Boolean, animate: Boolean) {
        val main = mainView ?: return
        val changed = isOpened != open
        isOpened = open
        val target = if (open) -secondaryWidth else 0
        if (animate && dragHelper.smoothSlideViewTo(main, target, main.top)) {
            ViewCompat.postInvalidateOnAnimation(this)
        } else {
            dragHelper.abort()
            main.offsetLeftAndRight(target - main.left)
        }
        if (changed) onStateChanged?.invoke(open)
    }

    /**
     * Each frame advances the slide started by smoothSlideViewTo and asks for another frame while
     * the slide still runs.
     */
    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        !lockDrag && dragHelper.shouldInterceptTouchEvent(ev)

    /**
     * Returns true so the later events of the gesture come here. Once a drag has begun, the
     * parent, such as a scrolling list, is told not to take the gesture away.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (lockDrag) return super.onTouchEvent(event)
        dragHelper.processTouchEvent(event)
        if (dragHelper.viewDragState == ViewDragHelper.STATE_DRAGGING) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return true
    }
}

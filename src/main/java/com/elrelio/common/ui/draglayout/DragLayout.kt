/*
 * Container of a dialog's content that lets the user drag the content away towards the side the
 * dialog sits on (Bottom: downwards). While dragging it reports how far the content has moved as a
 * share of its size; a drag past a third of the size (or a fling) ends with onDragEnd, a shorter
 * one springs back. A drag starts only where the touched content cannot scroll that way itself.
 */
package com.elrelio.common.ui.draglayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A drag needs DragStyle.Bottom; with None every event goes the FrameLayout way.
 */
class DragLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class DragStyle { None, Bottom }

    interface OnDragListener {
        fun onDragStart()
        fun onDragging(percent: Float)
        fun onDragEnd()
    }

    private var dragStyle = DragStyle.None
    private var onDragListener: OnDragListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Speed needed to end with a fling: eight times the platform's minimum fling speed, compared
     * below in pixels per second.
     */
    private val minFling = ViewConfiguration.get(context).scaledMinimumFlingVelocity * 8
    private var downX = 0f
    private var downY = 0f
    private var dragging = false
    private var velocityTracker: VelocityTracker? = null

    fun setDragStyle(style: DragStyle) {
        dragStyle = style
    }

    fun setOnDragListener(listener: OnDragListener?) {
        onDragListener = listener
    }

    /**
     * Only the first child is moved.
     */
    private val content: View? get() = if (childCount > 0) getChildAt(0) else null

    /**
     * Sees each event before the children. Once dragging is set, returning true takes the gesture
     * from the child, and the rest of it goes to onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (dragStyle == DragStyle.None) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                // A drag starts only for a downward move that is past the touch slop and more
                // vertical than horizontal. It also needs nothing under the first touch to be able
                // to scroll up, so a list that is not at its top scrolls first.
                if (dy > touchSlop && dy > abs(ev.x - downX) && !canScrollUp(this, downX, downY)) {
                    startDrag(ev)
                }
            }
        }
        return dragging
    }

    /**
     * Also gets the gesture when no child took the first touch. It then starts a drag without the
     * scroll check, and returns true to keep getting the gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (dragStyle == DragStyle.None) return super.onTouchEvent(event)
        val view = content ?: return false
        // The tracker exists only from startDrag on, so the fling speed counts only the moves of
        // the drag itself.
        velocityTracker?.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = event.y - downY
                if (!dragging && dy > touchSlop) startDrag(event)
                if (dragging) {
                    // Follows the finger from where the drag began and never goes above the
                    // resting place.
                    view.translationY = dy.coerceAtLeast(0f)
                    onDragListener?.onDragging(percent(view))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    velocityTracker?.computeCurrentVelocity(1000)
                    val fling = (velocityTracker?.yVelocity ?: 0f) > minFling
                    // Ends on a downward fling or past a third of the content's height: with
                    // height 900 that is more than 300 px. onDragEnd leaves the content where it
                    // is, and the listener decides what follows.
                    if (fling || percent(view) > 1 / 3f) {
                        onDragListener?.onDragEnd()
                    } else {
                        // Springs back over 200 ms and reports the share each frame, so a dim tied
                        // to it can follow.
                        view.animate().translationY(0f).setDuration(200)
                            .setUpdateListener { onDragListener?.onDragging(percent(view)) }
                            .start()
                    }
                }
                // Cleared on every up or cancel, also when no drag ran.
                dragging = false
                velocityTracker?.recycle()
                velocityTracker = null
            }
        }
        return true
    }

    private fun startDrag(ev: MotionEvent) {
        dragging = true
        // Measures the drag from this event, so the content does not jump by the touch slop
        // already moved.
        downY = ev.y
        velocityTracker = VelocityTracker.obtain()
        parent?.requestDisallowInterceptTouchEvent(true)
        onDragListener?.onDragStart()
    }

    /**
     * Share of the content's height moved down, in 0..1: 450 of 900 gives 0.5. A view not yet
     * measured gives 0.
     */
    private fun percent(view: View): Float =
        if (view.height == 0) 0f else (view.translationY / view.height).coerceIn(0f, 1f)

    // 手指下方是否有还能向上滚动的子 View
    private fun canScrollUp(view: View, x: Float, y: Float): Boolean {
        // The layout itself is skipped, so only its descendants count. The first view found that
        // can scroll towards its top ends the search.
        if (view !== this && view.canScrollVertically(-1)) return true
        if (view is ViewGroup) {
            // Goes from the last child down, the order in which children lie on top of each other,
            // and checks only visible children under the point.
            for (i in view.childCount - 1 downTo 0) {
                val child = view.getChildAt(i)
                if (child.visibility != View.VISIBLE) continue
                // Turns the point into the child's coordinates by subtracting the child's position
                // and translation and adding the parent's scroll.
                val cx = x - child.left + view.scrollX - child.translationX
                val cy = y - child.top + view.scrollY - child.translationY
                if (cx >= 0 && cy >= 0 && cx < child.width && cy < child.height && canScrollUp(child, cx, cy)) {
                    return true
                }
            }
        }
        return false
    }
}

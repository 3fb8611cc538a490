/*
 * Wraps a single scrollable child inside a `ViewPager2` so the child can scroll along the pager's
 * axis before the pager takes the gesture. On every intercepted event it finds the nearest
 * `ViewPager2` ancestor. It compares the finger's movement since DOWN with that pager's
 * orientation, then tells the parents to keep out or to intercept. The host itself never claims
 * events, because it always returns the `FrameLayout` default.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.absoluteValue
import kotlin.math.sign

/**
 * 包裹 ViewPager2 内的可滚动子控件：根据子控件能否沿 ViewPager2 的方向继续滚动，
 * 决定是否允许父容器拦截触摸事件。
 */
class NestedScrollableHost(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Set from the system's scaled touch slop, in pixels. Movement has to go past it before any
     * direction decision is made.
     */
    private var touchSlop: Int = 0
    private var initialX: Float = 0f
    private var initialY: Float = 0f

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Walks up the ancestors on each access and stops at the first `ViewPager2`. It is null if
     * none is attached.
     */
    private val parentViewPager: ViewPager2?
        get() {
            var v: View? = parent as? View
            while (v != null && v !is ViewPager2) {
                v = v.parent as? View
            }
            return v as? ViewPager2
        }

    private val child: View? get() = if (childCount > 0) getChildAt(0) else null

    /**
     * A finger moving by a positive delta drags content toward the start, so the scroll direction
     * is the opposite sign. For example, `dx` = 40 checks `canScrollHorizontally(-1)`. Orientation
     * 0 is horizontal and 1 is vertical, as in `ViewPager2`. A missing child counts as not
     * scrollable.
     */
    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        val direction = -sign(delta).toInt()
        return when (orientation) {
            0 -> child?.canScrollHorizontally(direction) ?: false
            1 -> child?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException("not orientation $orientation")
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleInterceptTouchEvent(e)
        return super.onInterceptTouchEvent(e)
    }

    // Handles the touch event and,
    // - if the child can scroll in the same direction as the parent ViewPager2, prevents parents from intercepting
    // - otherwise, allows the parent to intercept the touch events
    private fun handleInterceptTouchEvent(e: MotionEvent) {
        // With no pager above, or a child that cannot scroll either way along its axis, nothing is
        // requested. Normal parent interception then applies.
        val parentViewPager = parentViewPager ?: return

        val orientation = parentViewPager.orientation

        // Early return if child can't scroll in same direction as parent
        if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) {
            return
        }

        if (e.action == MotionEvent.ACTION_DOWN) {
            initialX = e.x
            initialY = e.y
            // Parents are blocked from the very first event. Without this the pager could take the
            // gesture before any direction is known.
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            val dx = e.x - initialX
            val dy = e.y - initialY
            val isVpHorizontal = orientation == RecyclerView.HORIZONTAL

            // 通过dx、dy的值来判定滚动方向。
            val scaledDx = dx.absoluteValue * if (isVpHorizontal) .5f else 1f
            val scaledDy = dy.absoluteValue * if (isVpHorizontal) 1f else .5f
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                if (isVpHorizontal == (scaledDy > scaledDx)) {
                    // Gesture is perpendicular, allow all parents to intercept
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    // Gesture is parallel, query child if movement in that direction is possible
                    if (canChildScroll(orientation, if (isVpHorizontal) dx else dy)) {
                        // Child can scroll, disallow all parents to intercept
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        // Child cannot scroll, allow all parents to intercept
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }
}

/*
 * Extends the indicator view so callers can watch it scroll. Scroll offsets are forwarded after
 * the base class handles them. A scrolling flag is derived from the touch events this view
 * handles, and the flag and listener are updated before the base handler runs.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.shizhefei.view.indicator.ScrollIndicatorView

/**
 * Desc: 可回调滚动位置与触摸滚动状态的指示器
 */
class MBAScrollIndicatorView(context: Context, attrs: AttributeSet) :
    ScrollIndicatorView(context, attrs) {

    /**
     * Set by MOVE and cleared by UP, CANCEL or OUTSIDE. DOWN does not reset it, so it keeps
     * whatever value the last gesture left.
     */
    private var isScrolling: Boolean = false
    private var onScrollChangedListener: OnScrollChangedListener? = null
    interface OnScrollChangedListener {
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Runs for every offset change, whether from dragging, flinging or code, after the base
        // view has handled it.
        onScrollChangedListener?.onScrollChanged(l, t, oldl, oldt)
    }

    private var onScrollStateChangedListener: OnScrollStateChangedListener? = null
    interface OnScrollStateChangedListener {
        fun onScrollStateChanged(isScrolling: Boolean)
    }

    /**
     * Only events delivered to this view's `onTouchEvent` count. Events handled only by children
     * never update `isScrolling`.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_MOVE) {
            isScrolling = true
        } else if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_OUTSIDE) {
            isScrolling = false
        }
        // The listener is told the flag on every event, changed or not.
        onScrollStateChangedListener?.onScrollStateChanged(isScrolling)
        return super.onTouchEvent(ev)
    }

    fun isScrolling() = isScrolling

    fun setOnScrollChangedListener(onScrollChangedListener: OnScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener
    }

    fun setOnScrollStateChangedListener(onScrollStateChangedListener: OnScrollStateChangedListener) {
        this.onScrollStateChangedListener = onScrollStateChangedListener
    }
}

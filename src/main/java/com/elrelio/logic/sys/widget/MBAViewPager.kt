/*
 * A `ViewPager` that remembers its scroll state through its own page listener and uses it to keep
 * a drag once the drag has started. Exceptions from the base touch handling are caught and
 * reported as "not handled". A bad event therefore ends that step instead of crashing.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * Desc: ViewPager滑动控件
 */
class MBAViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * Mirrors the last value passed to `onPageScrollStateChanged`: idle, dragging or settling.
     */
    var currState: Int = 0
        private set

    init {
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {
                currState = state
            }

        })
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (e: java.lang.Exception) {
            false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            // While the pager is being dragged, it claims every event for itself and stops its
            // ancestors from intercepting. A vertical parent then cannot take over the gesture
            // halfway through.
            if (currState == ViewPager.SCROLL_STATE_DRAGGING) {
                // 滚动过程
                parent?.requestDisallowInterceptTouchEvent(true)
                true
            } else {
                super.onInterceptTouchEvent(ev)
            }
        } catch (e: Exception) {
            false
        }
    }

}

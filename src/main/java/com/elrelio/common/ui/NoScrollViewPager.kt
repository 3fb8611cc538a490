/*
 * A ViewPager with swiping turned off until setScrollable(true) is called. While swiping is off it
 * neither intercepts nor consumes touches, so they go to the children or back up the tree. A
 * page-change listener keeps the current scroll state, which the intercept decision reads.
 */
package com.elrelio.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) :
    ViewPager(
    context,
    attrs
) {
    private var scrollable = false

    var currState: Int = 0
        private set

    init {
        this.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {
                currState = state
            }
        })
    }

    fun setScrollable(scrollable: Boolean) {
        this.scrollable = scrollable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (scrollable) {
            // State 1 is ViewPager.SCROLL_STATE_DRAGGING. During a drag every event is claimed and
            // the parent is told not to intercept, so an outer scroller cannot take over the
            // swipe.
            if (currState == 1) { // dragging
                this.getParent()?.requestDisallowInterceptTouchEvent(true)
                true
            } else {
                super.onInterceptTouchEvent(ev)
            }
        } else {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (scrollable) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }

}

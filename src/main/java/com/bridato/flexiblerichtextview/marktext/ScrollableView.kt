/*
 * Extends ScrollView to report scroll start, every scroll position and scroll end to a single
 * listener. A touch down starts scrolling. Each scroll change reports scrollY and, while no finger
 * is down, restarts a 100 ms end timer. The end is reported only after touch has lifted and
 * scrolling has stayed quiet for 100 ms.
 */
package com.bridato.flexiblerichtextview.marktext

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class ScrollableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    private var onScrolling = false
    private var touching = false
    private var onScrollStateChangedListener: OnScrollStateChangedListener? = null

    interface OnScrollStateChangedListener {
        fun onScrolling(y: Int)
        fun onScrollStart()
        fun onScrollEnd()
    }

    fun setOnScrollStateChangedListener(listener: OnScrollStateChangedListener) {
        this.onScrollStateChangedListener = listener
    }

    val isScrolling: Boolean get() = onScrolling

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollStateChangedListener?.onScrolling(scrollY)

        // Removing the callback before posting keeps at most one end callback pending, so each
        // change restarts the quiet period.
        removeCallbacks(scrollEndRunnable)
        if (!touching) {
            postDelayed(scrollEndRunnable, 100L)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                onScrolling = true
                onScrollStateChangedListener?.onScrollStart()

                removeCallbacks(scrollEndRunnable)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false

                removeCallbacks(scrollEndRunnable)
                // The timer is armed on lift even with no further scrolling, so a plain tap still
                // ends the scrolling state.
                postDelayed(scrollEndRunnable, 100L)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private val scrollEndRunnable = Runnable {
        onScrolling = false
        onScrollStateChangedListener?.onScrollEnd()
    }

}

/*
 * A ViewPager whose touch dispatch, handling and interception catch any Exception thrown by
 * ViewPager and report the event as not handled.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class SafeViewPager @JvmOverloads constructor(context: Context,attrs:AttributeSet? = null) : ViewPager(context,attrs) {
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.dispatchTouchEvent(ev)
        } catch (exception:Exception) {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (exception:Exception) {
            false
        }
    }

    /**
     * Returning false here leaves the gesture to the children instead of starting a page drag.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (exception:Exception) {
            false
        }
    }
}

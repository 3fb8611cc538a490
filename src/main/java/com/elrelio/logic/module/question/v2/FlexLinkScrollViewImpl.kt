/*
 * Adds up the laid-out heights of the given views and passes each height reported to
 * onUpdateScroll, minus that total, to the listeners.
 */
package com.elrelio.logic.module.question.v2

import android.view.View

class FlexLinkScrollViewImpl {

    interface OnScrollFlingListener {
        fun onScrollFling(height: Int)
    }

    private val listeners = mutableListOf<OnScrollFlingListener>()
    private var childHeightCount: Int = 0
    fun setChildHeight(vararg view: View) {
        view.forEach { child ->
            child.post {
                // Each view is measured in a post after layout, so repeat calls add it again.
                childHeightCount += child.measuredHeight
            }
        }
    }
    fun clear() {
        listeners.clear()
    }

    fun addScrollFlingListener(listener: OnScrollFlingListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun onUpdateScroll(height: Int) {
        // A height of 800 with 300 of children gives 500.
        val scrollHeight = height - childHeightCount
        listeners.forEach {
            it.onScrollFling(scrollHeight)
        }
    }
}

/*
 * Smooth-scrolls a LinearLayoutManager to a position much faster than the default speed, and calls
 * a callback once the target view is found.
 */
package com.elrelio.logic.sys

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class SmoothScrollerCallBack(context: Context) : LinearSmoothScroller(context) {

    private var endScroller: (() -> Unit)? = null

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // This is milliseconds per pixel: at density 3 it is about 0.0033, so a 1,000 px scroll
        // takes roughly 3.3 ms.
        return 0.01f / displayMetrics.density
    }

    override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
        super.onTargetFound(targetView, state, action)
        endScroller?.invoke()
    }

    fun start(layoutManager: LinearLayoutManager, position: Int, endScroller: () -> Unit) {
        this.endScroller = endScroller
        targetPosition = position
        layoutManager.startSmoothScroll(this)
    }

    /**
     * -1 aligns the target with the start edge of the list.
     */
    override fun getHorizontalSnapPreference() = -1

    override fun getVerticalSnapPreference() = -1
}

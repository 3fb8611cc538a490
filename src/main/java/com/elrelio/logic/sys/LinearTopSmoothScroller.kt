/*
 * Smooth-scrolls a RecyclerView until the target item sits at the top, at a density-scaled speed.
 * startSmoothScroll stores an optional callback, sets a started flag and hands the scroll to lm.
 * The callback runs only when stopScroll is called after a start.
 */
package com.elrelio.logic.sys

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller

//滚动置顶的recyclerview工具代码
// 使用下面的lambda实现接口回调

class LinearTopSmoothScroller(val context: Context, val lm: LinearLayoutManager? = null) : LinearSmoothScroller(context){
    init {
        setScrollSlowly()
    }

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // Called again here because the property initializer below runs after init and resets the
        // value to 0.03.
        setScrollSlowly()
        // The value is 0.08 times density, so density 3 gives 0.24 / 3 = 0.08 ms per pixel on any
        // screen.
        return MILLISECONDS_PER_INCH / displayMetrics.density
    }

    override fun getVerticalSnapPreference(): Int {
        // SNAP_TO_START puts the target's top edge at the list's top.
        return SNAP_TO_START
    }

    private var MILLISECONDS_PER_INCH = 0.03f //这里用来控制滚动速度

    private fun setScrollSlowly () {
        MILLISECONDS_PER_INCH = 0.08f * context.resources.displayMetrics.density //这里用来控制滚动速度
    }

    private var startScroll = false
    var onStopScroller: (()->Unit)? = null

    fun startSmoothScroll(targetPosition: Int, block: (() -> Unit)? = null) {
        onStopScroller = block
        startScroll = true
        targetPosition.let(::setTargetPosition)
        // If lm is null, the target and flag are still set but no scroll starts.
        lm?.startSmoothScroll(this@LinearTopSmoothScroller)
    }

    fun stopScroll() {
        // The flag makes the stop callback fire only once per start.
        if (startScroll) {
            startScroll = false
            onStopScroller?.invoke()
        }
    }

    fun isStartScroll() = startScroll
}

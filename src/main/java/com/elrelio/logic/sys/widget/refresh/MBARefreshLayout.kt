/*
 * Wraps SmartRefreshLayout with the custom header and starts it in pure scroll mode. In that mode
 * it only over-scrolls until onRefresh turns refreshing on and installs the callback.
 */
package com.elrelio.logic.sys.widget.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.DrawableRes
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 *  下拉刷新
 */
class MBARefreshLayout : SmartRefreshLayout {

    private var herder: MBARefreshHerder

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        herder = MBARefreshHerder(getContext())
        setRefreshHeader(herder)
        // Pure scroll mode keeps pull gestures from starting a refresh until onRefresh supplies a
        // listener.
        setEnablePureScrollMode(true)
        setEnableLoadMore(false)
        setEnableNestedScroll(true)
        setEnableOverScrollDrag(false)
        setEnableOverScrollBounce(false)
    }

    fun setBackgroundRes(@DrawableRes res: Int) {
        herder.setBackgroundRes(res)
    }

    fun onRefresh(onRefresh: () -> Unit) {
        setEnablePureScrollMode(false)
        setEnableRefresh(true)
        setOnRefreshListener {
            // Schedules the header to close after 30 seconds even if the callback never finishes
            // the refresh itself.
            finishRefresh(30000)
            onRefresh()
        }
    }

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        // Any exception during touch dispatch is swallowed and reported as not handled, so that
        // event is dropped.
        return try {
            super.dispatchTouchEvent(e)
        } catch (ex: Exception) {
            false
        }
    }
}

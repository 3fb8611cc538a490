/*
 * A scroll listener meant to be subclassed. Each scroll event reports a direction and the total
 * vertical offset. It also records the highest completely visible item position for the current
 * layout manager. When scrolling comes to rest, the bottom check reads the position stored by the
 * most recent onScrolled, and onScrollToBottom fires if that position is at or past the last item.
 * isVisibleLastItem is kept only for linear layouts.
 */
package com.elrelio.logic.sys.utils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * RecyclerView 滚动监听
 */
open class RecyclerViewScrollListener : RecyclerView.OnScrollListener(), BottomListener,
    TopListener {

    companion object {
        const val STATE_SCROLLED_UP = 2
        const val STATE_SCROLLED_DOWN = 1
    }

    private var lastDy: Int = 0

    /**
     * Changes only through onScrollDirection, so an override that skips super leaves it at its
     * last value.
     */
    var currentState = STATE_SCROLLED_UP
        private set

    private var flag = false

    // 最后一个完全可见item的位置
    private var lastCompletelyVisibleItemPosition = 0

    // 创建一个数组用来存放StaggeredGridLayoutManager中的每一列的最后一个Item的位置
    private var lastCompletelyVisiblePositions: IntArray? = null
    open var isVisibleLastItem = false
    /**
     * A dy of zero counts as STATE_SCROLLED_UP, so only strictly downward movement reports
     * STATE_SCROLLED_DOWN.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        //判断滑动的方向
        onScrollDirection(if (dy > 0) STATE_SCROLLED_DOWN else STATE_SCROLLED_UP)
        //获取滑动的距离
        val layoutManager = recyclerView.layoutManager
        // Passes the accumulated vertical offset, not this event's dy, plus whether item 0
        // currently has a laid-out view.
        onScrollHomeTopImage(
            recyclerView.computeVerticalScrollOffset(), layoutManager?.findViewByPosition(0) != null
        )

        if (layoutManager != null) {
            if (layoutManager is StaggeredGridLayoutManager) {
                // Allocated lazily with one slot per span and reused on later events.
                if (lastCompletelyVisiblePositions == null) {
                    lastCompletelyVisiblePositions = IntArray(layoutManager.spanCount)
                }
                // 获取最后一个完全显示的ITEM位置
                layoutManager.findLastCompletelyVisibleItemPositions(lastCompletelyVisiblePositions!!)
                // With three spans reporting 7, 9 and 8, the stored position is 9.
                val maxPosition = getMaxPosition(lastCompletelyVisiblePositions!!)
                lastCompletelyVisibleItemPosition = maxPosition
            } else if (layoutManager is GridLayoutManager) {
                lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
            } else if (layoutManager is LinearLayoutManager) {
                lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                // Only this branch updates isVisibleLastItem; with 20 items it becomes true when
                // position 19 is completely visible.
                isVisibleLastItem =
                    lastCompletelyVisibleItemPosition == layoutManager.itemCount - 1
            } else {
                // Any other layout manager makes every scroll event throw.
                throw RuntimeException("Unsupported LayoutManager.")
            }
        }
    }


    /**
     * 获取最后一个可见item的位置
     */
    private fun getMaxPosition(positions: IntArray): Int {
        // Expects at least one element, which the span-sized array built in onScrolled provides.
        var maxPosition = positions[0]
        for (i in 1 until positions.size) {
            maxPosition = if (positions[i] > maxPosition) positions[i] else maxPosition
        }
        return maxPosition
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager != null) {
            // The bottom check needs at least one laid-out child, so an empty list never reports
            // bottom. With 30 items, it fires once the stored position reaches 29.
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount

            //判断RecyclerView滑动到底部了
            if (newState == RecyclerView.SCROLL_STATE_IDLE && visibleItemCount > 0 && lastCompletelyVisibleItemPosition >= totalItemCount - 1) {
                onScrollToBottom()
            }
        }
    }

    /**
     * Empty hooks for subclasses to override.
     */
    override fun onScrollToBottom() {
    }

    open fun onScrollDirection(direction: Int) {
        this.currentState = direction
    }

    override fun onScrollHomeTopImage(dy: Int, firstViewVisible: Boolean) {
    }
}

/*
 * Keeps a RecyclerView pinned to its last item as the adapter's data changes, unless the user has
 * dragged away from the bottom. attach registers a scroll listener and an adapter data observer,
 * and both share the shouldScrollToBottom flag. The scroll listener updates that flag. Every data
 * change then reads it and either scrolls to the last position or fires the show-notice callback.
 * Reaching the bottom again turns following back on and fires the hide-notice callback. Register
 * the callbacks first, then call attach after the adapter and a LinearLayoutManager are set, and
 * call detach to unregister.
 */
package com.elrelio.logic.sys.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RVAutoScrollBottomHelper {

    /**
     * Optional; while unset, showMoreNotice and hideMoreNotice do nothing.
     */
    private var onShowMoreNotice: (() -> Unit)? = null
    private var onHideMoreNotice: (() -> Unit)? = null

    private var recyclerView: RecyclerView? = null
    private var adapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: LinearLayoutManager? = null
    private var dataObserver: DataObserver? = null
    private var scrollListener: ScrollListener? = null

    /** 是否应该自动滚动到底部 */
    private var shouldScrollToBottom = true

    fun doShowMoreNotice(callback: () -> Unit) {
        onShowMoreNotice = callback
    }

    fun doHideMoreNotice(callback: () -> Unit) {
        onHideMoreNotice = callback
    }

    /**
     * 开始监听
     *
     * @param rv 这里默认是用户已经设置了adapter
     * 这里只支持 LinearLayoutManager 及其子类
     */
    fun attach(rv: RecyclerView) {
        // Reset so that each attach starts out following the bottom.
        shouldScrollToBottom = true
        recyclerView = rv
        // The observer is registered on this captured adapter, and detach unregisters from the
        // same instance, so an adapter set on the view later is not observed.
        adapter = rv.adapter ?: throw IllegalStateException("You must call after rv set adapter")
        layoutManager = rv.layoutManager as? LinearLayoutManager
            ?: throw IllegalStateException("Only support LinearLayoutManager")
        scrollListener = ScrollListener()
        rv.addOnScrollListener(scrollListener!!)
        dataObserver = DataObserver()
        adapter!!.registerAdapterDataObserver(dataObserver!!)
    }

    /**
     * 停止监听
     */
    fun detach() {
        scrollListener?.also {
            recyclerView?.removeOnScrollListener(it)
        }
        dataObserver?.also {
            adapter?.unregisterAdapterDataObserver(it)
        }
        dataObserver = null
        adapter = null
        recyclerView = null
        shouldScrollToBottom = true
    }

    /**
     * 手动滚动到底部
     */
    fun scrollToBottom() {
        // With no adapter or an empty list there is no last position, so nothing scrolls; for 10
        // items the target is position 9.
        val itemCount = adapter?.itemCount ?: 0
        if (itemCount <= 0) {
            return
        }
        recyclerView?.scrollToPosition(itemCount - 1)
    }

    private fun showMoreNotice() {
        onShowMoreNotice?.invoke()
    }

    private fun hideMoreNotice() {
        onHideMoreNotice?.invoke()
    }

    private inner class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val canScrollDown = canScrollDown()
            // Only a finger drag changes the decision: dragging up so content remains below turns
            // following off, while flings and programmatic scrolls leave the flag as it was.
            if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // 如果用户触发滚动，根据是否还能继续向下滚动判定是否还应继续自动滚动
                shouldScrollToBottom = !canScrollDown
            }

            // Checked on every scroll event, including those caused by scrollToBottom itself, so
            // landing at the bottom always re-enables following and hides the notice.
            if (!canScrollDown) {
                // 触底后，应该继续自动滚动，并且隐藏“有更多消息”提示
                shouldScrollToBottom = true
                hideMoreNotice()
            }
        }
    }

    /**
     * Every kind of adapter change (full change, update, insert, remove, move) goes to the same
     * decision.
     */
    private inner class DataObserver : RecyclerView.AdapterDataObserver() {

        override fun onChanged() {
            super.onChanged()
            scrollToBottomIfNeeded()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            scrollToBottomIfNeeded()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            scrollToBottomIfNeeded()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            scrollToBottomIfNeeded()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount)
            scrollToBottomIfNeeded()
        }
    }

    private fun scrollToBottomIfNeeded() {
        if (shouldScrollToBottom) {
            // 如果应该自动滚动到底部，执行滚动操作
            scrollToBottom()
        } else {
            // 如果不应该滚动到底部，弹出“有更多消息”提示
            showMoreNotice()
        }
    }

    /** 是否还可以继续向下滚动 */
    private fun canScrollDown() = recyclerView?.canScrollVertically(1) ?: false
}

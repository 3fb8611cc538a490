/*
 * Clicks are throttled so that a repeat within 500 ms is rejected, either globally, per view id,
 * or per view id and list position. Extensions route click and adapter item listeners through the
 * per-view check. Each check records the time of an accepted click, and the id and item tables are
 * capped so they stay small.
 */
package com.elneren.common.util

import android.util.SparseLongArray
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.LinkedHashMap
import kotlin.math.abs

object ViewClickUtils {
    //互斥条件：时间间隔
    private const val DELAY = 500L

    // 上次点击的时间戳
    private var clickTime: Long = 0

    // 上次点击的 view id
    private val clickViews = SparseLongArray(10)

    private const val COUNT_FOR_VIEW = 10

    // 上次点击的 item position
    private val clickItems: LinkedHashMap<String?, Long?> = linkedMapOf()

    private const val COUNT_FOR_ITEM = 20

    /**
     * 不区分 View 的全局点击间隔判断
     */
    fun isValid(): Boolean {
        val time = System.currentTimeMillis()
        // The stored time changes only when a click is accepted, so rejected taps do not extend
        // the wait.
        return if (time - clickTime > DELAY) {
            clickTime = time
            true
        } else false
    }

    /**
     * 同一个 View 500毫秒内无法重复点击
     */
    fun isValid(v: View): Boolean {
        val time = System.currentTimeMillis()
        val viewId = v.id
        // Views that share an id share one throttle entry.
        val index = clickViews.indexOfKey(viewId)
        // 上次点击过这里，但还在限制时间内
        if (index >= 0) {
            if (abs(time - clickViews.valueAt(index)) <= DELAY) return false
            clickViews.put(viewId, time)
        } else {
            // 没有点击过，清理无用数据
            if (clickViews.size() >= COUNT_FOR_VIEW) clickViews.removeAt(0)
            // Before this put, a full table loses its entry at index 0, which is the lowest id
            // because SparseLongArray keeps keys sorted.
            clickViews.put(viewId, time)
        }
        return true
    }

    /**
     * 同一个 Item 500毫秒内无法重复点击
     */
    fun isValid(v: View, p: Int): Boolean {
        val time = System.currentTimeMillis()
        // The key joins id and position, so id 7 at position 3 gives "7-3".
        val key = "${v.id}-$p"
        // 上次点击过这里，但还在限制时间内
        if (clickItems[key] != null) {
            if (time - (clickItems[key] ?: 0) <= DELAY) return false
            clickItems[key] = time
        } else {
            // 没有点击过，清理无用数据
            if (clickItems.size >= COUNT_FOR_ITEM) clickItems.iterator().apply { next(); remove() }
            // Before this put, a full map drops its oldest inserted key; updating an existing key
            // keeps its insertion place.
            clickItems[key] = time
        }
        return true
    }
}

fun <T : View> T.onLongClick(returnValue: Boolean = false, block: (T) -> Unit) =
    setOnLongClickListener {
        // Long clicks are not throttled, and returnValue tells the framework whether the event was
        // consumed.
        block.invoke(it as T)
        returnValue
    }

infix fun <T : View> T.click(block: (T) -> Unit) = setOnClickListener {
    if (ViewClickUtils.isValid(it)) {
        block.invoke(it as T)
    }
}

fun <T : View> List<T>.click(block: (T) -> Unit) = forEach {
    it.click(block)
}

fun <T, K : BaseViewHolder, A : BaseQuickAdapter<T, K>> A.clickItem(block: (A, View, Int) -> Unit) {
    setOnItemClickListener { adapter, view, position ->
        if (ViewClickUtils.isValid(view)) {
            block.invoke(adapter as A, view, position)
        }
    }
}

fun <T, K : BaseViewHolder, A : BaseQuickAdapter<T, K>> A.clickItemChild(block: (A, View, Int) -> Unit) {
    setOnItemChildClickListener { adapter, view, position ->
        if (ViewClickUtils.isValid(view)) {
            block.invoke(adapter as A, view, position)
        }
    }
}

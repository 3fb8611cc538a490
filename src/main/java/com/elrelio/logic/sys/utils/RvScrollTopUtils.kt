/*
 * Scrolls a list back to the top with an animation. When the list is far down, it first jumps near
 * the top so the smooth scroll covers only a short distance.
 */
package com.elrelio.logic.sys.utils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RvScrollTopUtils {

    /**
     * 快速置顶
     * @param rv RecyclerView
     */
    fun smoothScrollTop(rv: RecyclerView) {
        val layoutManager = rv.layoutManager
        when (layoutManager) {
            is LinearLayoutManager -> {
                val first = layoutManager.findFirstVisibleItemPosition()
                // The target is about two screens of items. With positions 40 to 49 visible,
                // roundTo is 10*2-1 = 19, and since 40 > 19 the list jumps to 19 first.
                val roundTo =
                    (layoutManager.findLastVisibleItemPosition() - first + 1) * 2 - 1
                if (first > roundTo) {
                    rv.scrollToPosition(roundTo)//先回到大概item的位置再快速置顶
                }
            }
            is GridLayoutManager -> {
                val first = layoutManager.findFirstVisibleItemPosition()
                val roundTo =
                    (layoutManager.findLastVisibleItemPosition() - first + 1) * 2 - 1
                if (first > roundTo) {
                    rv.scrollToPosition(roundTo)//先回到大概item的位置再快速置顶
                }
            }
        }
        // Runs for any layout manager, whether or not a jump was made.
        rv.smoothScrollToPosition(0)
    }

}

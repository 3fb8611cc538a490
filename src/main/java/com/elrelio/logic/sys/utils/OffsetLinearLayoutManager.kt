/*
 * Vertical LinearLayoutManager that rebuilds its scroll offset from child heights cached by adapter
 * position after each layout and each offset read. It adds the heights stored for positions below
 * the first visible position to the distance that item sits above the top.
 */
package com.elrelio.logic.sys.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class OffsetLinearLayoutManager(context: Context) : LinearLayoutManager(context, VERTICAL, false) {
    private val heightMap: MutableMap<Int, Int> = LinkedHashMap()

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        for (i in 0 until childCount) {
            val childAt = getChildAt(i) ?: continue
            // Keys are adapter positions; entries are overwritten but never removed.
            heightMap[getPosition(childAt)] = childAt.height
        }
    }

    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int {
        if (childCount == 0) {
            return 0
        }
        return try {
            // Scrolling runs no layout pass, so the heights of the children now shown are stored
            // here too; otherwise rows seen only while scrolling would count as 0.
            for (i in 0 until childCount) {
                getChildAt(i)?.let { heightMap[getPosition(it)] = it.height }
            }
            val position = findFirstVisibleItemPosition()
            val firstItemView = findViewByPosition(position)
            // Example: first visible position 2 at y = -30 with stored heights 100 and 120 for
            // positions 0 and 1 gives 30 + 220 = 250. Positions never shown count as 0.
            var ret = -(firstItemView?.y?.toInt() ?: 0)
            for (i in 0 until position) {
                val height = heightMap[i]
                ret += height ?: 0
            }
            ret
        }catch(e: Exception) {
            0
        }
    }
}

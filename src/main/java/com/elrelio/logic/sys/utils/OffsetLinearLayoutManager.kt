/*
 * Vertical LinearLayoutManager that rebuilds its scroll offset from child heights cached after
 * each layout. It adds the heights stored for keys below the first visible position to the
 * distance that item sits above the top.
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
            val childAt = getChildAt(i)
            // Keys are child indexes at layout time; entries are overwritten but never removed.
            heightMap[i] = childAt?.height ?: 0
        }
    }

    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int {
        if (childCount == 0) {
            return 0
        }
        return try {
            val position = findFirstVisibleItemPosition()
            val firstItemView = findViewByPosition(position)
            // Example: first visible position 2 at y = -30 with stored heights 100 and 120 for
            // keys 0 and 1 gives 30 + 220 = 250. Missing keys count as 0.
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

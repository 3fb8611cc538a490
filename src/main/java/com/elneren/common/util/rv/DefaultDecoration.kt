/*
 * Even spacing between the items of a list, grid or staggered grid (vertical): neighbouring columns
 * and rows are one divider apart. With includeVisible the outer edges get a divider too, otherwise
 * items touch the list's edges. A full-span item spans the whole row.
 */
package com.elneren.common.util.rv

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class DefaultDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
    private var divider = 0
    private var includeVisible = false

    /** Divider width in px. */
    fun setDivider(px: Int) = apply { divider = px }

    /** Whether the outer edges get a divider as well. */
    fun setIncludeVisible(include: Boolean) = apply { includeVisible = include }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val lp = view.layoutParams
        val (spanCount, spanIndex, spanSize) = when (val lm = parent.layoutManager) {
            is GridLayoutManager -> Triple(lm.spanCount, (lp as GridLayoutManager.LayoutParams).spanIndex, lp.spanSize)
            is StaggeredGridLayoutManager -> (lp as StaggeredGridLayoutManager.LayoutParams).let {
                if (it.isFullSpan) Triple(lm.spanCount, 0, lm.spanCount) else Triple(lm.spanCount, it.spanIndex, 1)
            }
            else -> Triple(1, 0, 1)
        }
        val firstRow = position < spanCount && spanIndex + spanSize <= spanCount && position == spanIndex
        if (includeVisible) {
            outRect.left = divider - spanIndex * divider / spanCount
            outRect.right = (spanIndex + spanSize) * divider / spanCount
            outRect.top = if (firstRow) divider else 0
            outRect.bottom = divider
        } else {
            outRect.left = spanIndex * divider / spanCount
            outRect.right = divider - (spanIndex + spanSize) * divider / spanCount
            outRect.top = if (firstRow) 0 else divider
        }
    }
}

/*
 * Computes horizontal offsets for a GridLayoutManager so fixed-width items spread evenly across
 * the row, with the outer items flush to the edges. Top and bottom offsets are left as they
 * arrive. Any other layout manager, an unbound view, an unmeasured list, or items wider than a
 * column get no spacing.
 */
package com.elrelio.logic.module.question.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * GridLayoutManager 下按固定 item 宽度分配列间距；itemWidthPx 为 item 宽度(px)，
 * spaceLastRow 控制未排满的最后一行是否同样分配间距
 */

class SpaceBetweenItemDecoration(
    private val itemWidthPx: Int,
    private val spaceLastRow: Boolean = true,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager as? GridLayoutManager ?: return

        val spanCount = layoutManager.spanCount
        val adapterPosition = parent.getChildAdapterPosition(view)
        if (adapterPosition == RecyclerView.NO_POSITION) return

        val adapter = parent.adapter ?: return

        // Before layout the width can be zero, so the measured width is used instead.
        val recyclerViewWidth: Int =
            (parent.width - parent.paddingLeft - parent.paddingRight).takeIf { it > 0 }
                ?: (parent.measuredWidth - parent.paddingLeft - parent.paddingRight)

        if (recyclerViewWidth <= 0 || spanCount <= 0) {
            outRect.set(0, 0, 0, 0)
            return
        }

        val spanIndex = layoutManager.spanSizeLookup.getSpanIndex(
            adapterPosition,
            spanCount
        )

        // The row is position / spanCount, and only a partly filled final row counts as the last
        // row.
        val isLastRow = (adapterPosition / spanCount ==
                (adapter.itemCount - 1) / spanCount) &&
                (adapter.itemCount % spanCount != 0)

        val totalWidthPx = recyclerViewWidth.toFloat()
        val columnCount = spanCount.toFloat()

        val availablePerColumn = totalWidthPx / columnCount
        if (itemWidthPx > availablePerColumn) {
            outRect.set(0, 0, 0, 0)
            return
        }

        // In this case each item sits at the start of its cell, with the remainder on the right.
        if (isLastRow && !spaceLastRow) {
            val right = (availablePerColumn - itemWidthPx)
                .toInt().coerceAtLeast(0)
            outRect.set(0, outRect.top, right, outRect.bottom)
            return
        }

        val contentWidth = itemWidthPx.toFloat()
        val extraTotal = totalWidthPx - columnCount * contentWidth
        val spacingBetweenColumns = if (spanCount > 1) {
            extraTotal / (spanCount - 1)
        } else {
            0f
        }

        // Example: width 1000, four spans, items 200 wide. Gaps of 66.67 give lefts of 0, 17, 33
        // and 50 and rights of 50, 33, 17 and 0, so each cell stays 250 wide and neighbouring
        // offsets sum to about 67.
        val left = spanIndex * (spacingBetweenColumns / columnCount)
        val right = availablePerColumn - left - contentWidth
        val leftInPx = left.roundToInt().coerceAtLeast(0)
        val rightInPx = right.roundToInt().coerceAtLeast(0)

        outRect.set(leftInPx, outRect.top, rightInPx, outRect.bottom)
    }
}

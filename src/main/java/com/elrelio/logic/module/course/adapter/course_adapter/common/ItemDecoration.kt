/*
 * Gives top-cover course cards horizontal spacing so that runs of them form rows, and sets zero
 * side insets for every other row type. getItemOffsets looks up the row by adapter position in the
 * shared data list, so that list must match what the adapter shows. isIndexInPosition counts back
 * through the run of cover-top items to place a card at the left edge, right edge or middle of its
 * row.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DeviceUtils
import com.elneren.common.ext.dp

class ItemDecoration constructor(val data: ArrayList<AdapterItem>) :
    RecyclerView.ItemDecoration() {

    enum class TopCardPosition {
        LEFT, RIGHT, CENTER
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // Views not yet bound to a position give NO_POSITION (-1), so getData returns null and the
        // offsets stay as the superclass set them.
        val itemPosition = parent.getChildAdapterPosition(view)
        getData(itemPosition)?.apply {
            if (type == TYPE_CARD_VOD_COVER_TOP) {
                val isLeft = isIndexInPosition(itemPosition)
                when (isLeft) {
                    TopCardPosition.LEFT -> {
                        outRect.left = 12.dp
                        outRect.right = 5.dp
                    }
                    TopCardPosition.RIGHT -> {
                        outRect.left = 5.dp
                        outRect.right = 12.dp
                    }
                    TopCardPosition.CENTER -> {
                        outRect.left = 0
                        outRect.right = 0
                    }
                }
            } else {
                outRect.left = 0
                outRect.right = 0
            }
        }
    }

    // 按连续的顶部封面卡片数量计算当前卡片在一行中的位置
    private fun isIndexInPosition(
        index: Int,
    ): TopCardPosition {

        val pageCount = when {
            DeviceUtils.isTablet() -> 3
            else -> 2
        }

        var rPosCount = 0
        var calculateIndex = index
        // Counts the card itself plus each cover-top card directly before it, stopping at index -1
        // or at any other type.
        while (-1 < calculateIndex && data[calculateIndex].type == TYPE_CARD_VOD_COVER_TOP) {
            rPosCount++
            calculateIndex--
        }


        // On a phone (2 per row) run counts 1, 2 and 3 map to LEFT, RIGHT and LEFT; on a tablet (3
        // per row) 1 gives LEFT, 2 CENTER and 3 RIGHT.
        return when (rPosCount % pageCount) {
            1 ->
                TopCardPosition.LEFT

            0 ->
                TopCardPosition.RIGHT

            else ->
                TopCardPosition.CENTER

        }
    }

    /**
     * Uses the same backward count with the row width fixed at two, so an odd count means the card
     * is in the left column.
     */
    private fun isPosV2Left(position: Int): Boolean {
        var rPosCount = 0
        var calculateIndex = position
        while (-1 < calculateIndex && data[calculateIndex].type == TYPE_CARD_VOD_COVER_TOP) {
            rPosCount++
            calculateIndex--
        }
        return rPosCount % 2 != 0
    }

    /**
     * Positions outside the list give null instead of throwing.
     */
    private fun getData(index: Int): AdapterItem? {
        if (index < 0) return null
        if (index >= data.size) return null
        return data[index]
    }
}

/*
 * Linear list decoration: a gap of space between neighbouring items, none before the first, and
 * an extra bottom space under the last item that the list's owner can change (room under the last
 * chat message for the input bar).
 */
package com.elrelio.logic.sys.ext

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    private var lastItemBottomSpace = 0

    /**
     * Sets the space under the last item; when it changes the list is laid out again and true is
     * returned.
     */
    fun updateLastItemBottomSpace(recyclerView: RecyclerView, bottomSpace: Int): Boolean {
        if (bottomSpace == lastItemBottomSpace) return false
        lastItemBottomSpace = bottomSpace
        recyclerView.invalidateItemDecorations()
        return true
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        if (position == state.itemCount - 1) outRect.bottom = lastItemBottomSpace
        if (position == 0) return
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
        if (horizontal) outRect.left = space else outRect.top = space
    }
}

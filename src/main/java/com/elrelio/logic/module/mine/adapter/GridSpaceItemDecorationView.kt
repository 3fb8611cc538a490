/*
 * Even gaps between the cells of the member-rights grid (PlusCenterActivity): space px between
 * columns and rows, worked out by sys.widget.GridSpaceItemDecoration from the grid's span count.
 */
package com.elrelio.logic.module.mine.adapter

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.sys.widget.GridSpaceItemDecoration

class GridSpaceItemDecorationView(context: Context, space: Int) : RecyclerView.ItemDecoration() {

    private val grid = GridSpaceItemDecoration(space)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) =
        grid.getItemOffsets(outRect, view, parent, state)
}

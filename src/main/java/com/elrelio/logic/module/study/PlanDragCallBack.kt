/*
 * Drag-to-reorder callback of the plan adjust list: rows move up and down (no swipe), each step of
 * a drag swaps the row with its neighbour in PlanAdjustAdapter. Drags start from the drag handle
 * (PlanAdjustActivity calls startDrag), not from a long press on the row.
 */
package com.elrelio.logic.module.study

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.elrelio.logic.module.study.adapter.PlanAdjustAdapter

class PlanDragCallBack(private val adapter: PlanAdjustAdapter) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Adapter positions count the header row; changeItem works on data positions.
        val from = viewHolder.bindingAdapterPosition - adapter.headerLayoutCount
        val to = target.bindingAdapterPosition - adapter.headerLayoutCount
        if (from !in adapter.data.indices || to !in adapter.data.indices) return false
        adapter.changeItem(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun isLongPressDragEnabled(): Boolean = false
}

/*
 * Lists pairs as reorderable rows labelled with each pair's second value and forwards drag-handle
 * long-presses as child long-clicks.
 */
package com.elrelio.logic.module.study.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import java.util.Collections

class PlanAdjustAdapter :
    BaseQuickAdapter<Pair<String, String>, BaseViewHolder>(R.layout.item_plan_adjust) {
    protected override fun convert(viewHolder: BaseViewHolder, bean: Pair<String, String>) {
        viewHolder.setText(R.id.tv_item, bean.second)
        viewHolder.addOnLongClickListener(R.id.btn_drag)
    }

    /**
     * Swaps data but reports a move, which match only for adjacent positions.
     */
    fun changeItem(srcPosition: Int, dstPosition: Int) {
        Collections.swap(getData(), srcPosition, dstPosition)
        notifyItemMoved(srcPosition, dstPosition)
    }
}

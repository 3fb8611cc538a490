/*
 * A multi-item adapter for the filter popup whose only behaviour is to take over the layout of the
 * RecyclerView it is attached to.
 */
package com.elrelio.logic.module.discover.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

class SchoolFilterPopupAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(arrayListOf()) {
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Replaces whatever layout manager the RecyclerView had with a four-column grid, and the
        // span lookup below sets each item's width.
        val gridLayout = GridLayoutManager(recyclerView.context, 4)
        gridLayout.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 1
            }
        }
        recyclerView.layoutManager = gridLayout
    }

    override fun convert(viewHolder: BaseViewHolder, multiItemEntity: MultiItemEntity?) {

    }
}

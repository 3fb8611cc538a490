/*
 * Shows a horizontal strip of selectable labels, each a pair of id and text. The row whose id
 * equals labelId gets the selected background and the theme text colour. Every other row gets the
 * normal background and the grey text colour. With the initial labelId of -1, no row is selected
 * unless a pair's id is -1.
 */
package com.elrelio.logic.module.mine.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elrelio.logic.R

/**
 * Description: 发货状态标签适配器
 */
class DeliveredLabelAdapter:
    BaseQuickAdapter<Pair<Int, String>, BaseViewHolder>(R.layout.item_delivered_label,null) {

    /**
     * The setter redraws every row through notifyDataSetChanged, so the old and the new selection
     * both repaint. Assigning the same value still triggers a full redraw.
     */
    var labelId = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(viewHolder: BaseViewHolder, entity: Pair<Int, String>?) {
        if (null == entity){
            return
        }

        viewHolder.setText(R.id.tv_deliver_goods, entity.second)
        // Selection compares the pair's first element, its id, never its text.
        viewHolder.setBackgroundRes(R.id.label_bg,
            if (entity.first == labelId) R.drawable.bg_deliver_goods_label_selected
            else R.drawable.bg_deliver_goods_label_normal)
        viewHolder.setTextColor(
            R.id.tv_deliver_goods,
            if (entity.first == labelId) mContext.color(R.color.mba_theme_normal_color)
            else mContext.color(R.color.mba_three_text_color)
        )
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Installs a horizontal, non-reversed LinearLayoutManager on attach, replacing any manager
        // the host had set.
        recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
    }

}

/*
 * Lists goods items with their name, delivery time and a shipped or unshipped status. A null or
 * empty deliveryTime marks the item as unshipped and blanks the time; otherwise deliveryTimeShow
 * is shown, so the raw field only decides the status. The adapter installs its own vertical
 * LinearLayoutManager when attached, replacing any manager the host set.
 */
package com.elrelio.logic.module.mine.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.GoodsDatumBean

class GoodsDatumListAdapter : BaseQuickAdapter<GoodsDatumBean, BaseViewHolder>(R.layout.item_goods_datum_list) {
    override fun convert(viewHolder: BaseViewHolder, goodsDatum: GoodsDatumBean?) {
        if (goodsDatum == null) {
            return
        }
        viewHolder.setText(R.id.tv_name, goodsDatum.goodsName)
        val deliveryTime = goodsDatum.deliveryTime
        if (deliveryTime.isNullOrEmpty()) {
            // The time is set to blank explicitly so a recycled row does not keep another item's
            // delivery time.
            viewHolder.setText(R.id.tv_delivery_time, "")
            viewHolder.setText(R.id.tv_status, mContext.getString(R.string.unshipped))
        } else {
            viewHolder.setText(R.id.tv_delivery_time, goodsDatum.deliveryTimeShow)
            viewHolder.setText(R.id.tv_status, mContext.getString(R.string.delivered))
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
    }
}

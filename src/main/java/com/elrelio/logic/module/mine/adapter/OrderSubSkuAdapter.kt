/*
 * Lists the sub-SKUs of an order group, showing each one's name, its order price and a bought
 * marker. The marker is hidden whenever isOrderRecord is true. The adapter sets up its own
 * vertical layout, and the last row gets no bottom padding.
 */
package com.elrelio.logic.module.mine.adapter

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.dp
import com.elneren.common.ext.setPaddingBottom
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.setOrderPrice
import com.elrelio.service_lib.api.bean.OrderGroupSubSkuListItem

/**
 * When isOrderRecord is true, the bought marker is never shown.
 */
class OrderSubSkuAdapter(
    var isOrderRecord: Boolean = false
) : BaseQuickAdapter<OrderGroupSubSkuListItem, BaseViewHolder>(
    R.layout.item_mine_order_sub_sku
) {

    /**
     * Compares a position against the current data size, so only the final row matches.
     */
    private fun isLast(index: Int) = index == data.size - 1

    override fun convert(helper: BaseViewHolder, item: OrderGroupSubSkuListItem?) {
        item?.also {
            helper.setText(R.id.tv_sub_sku_name, it.skuInfo.skuName)
            helper.getView<TextView>(R.id.tv_sub_sku_price)
                .setOrderPrice(it.skuInfo.salePrice.toInt(),
                    it.skuInfo.salePriceName)
            // The bought marker is visible only when the SKU has been bought and this is not an
            // order record. Otherwise it is GONE.
            helper.setGone(
                R.id.tv_buyed, it.skuInfo.hasBuy && !isOrderRecord
            )


            // The padding is set on both branches so a recycled row never keeps the previous row's
            // value.
            val isLast = isLast(helper.bindingAdapterPosition)
            if (isLast) {
                helper.itemView.setPaddingBottom(0)
            }
            if (!isLast) {
                helper.itemView.setPaddingBottom(16.dp)
            }

        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
    }
}

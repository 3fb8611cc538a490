/*
 * Lists the gift goods of an order. The list can be folded to its first two entries or expanded to
 * all of them. setDefData appends to defDataList and then folds. fold and expand swap the
 * adapter's data between subDataList and defDataList and keep isExpand in step. toggle picks one
 * of the two based on isExpand and reports the new state to its callback.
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
import com.elrelio.service_lib.api.bean.GiftGoodsInfo

class OrderGiftGoodsAdapter : BaseQuickAdapter<GiftGoodsInfo, BaseViewHolder>(R.layout.item_mine_sub_order) {
    /**
     * This is true whenever the full list is shown, including when there are too few items to
     * fold.
     */
    var isExpand: Boolean = false
    /**
     * Collects every item passed to setDefData. Repeated calls append, so passing the same list
     * twice duplicates rows.
     */
    var defDataList: MutableList<GiftGoodsInfo> = mutableListOf()
    /**
     * Holds the first two items of defDataList when the list is folded. It serves as the adapter's
     * data at that time.
     */
    var subDataList: MutableList<GiftGoodsInfo> = mutableListOf()
    /**
     * Checks against the currently shown data, so when the list is folded the second item counts
     * as last.
     */
    fun isLast(index: Int): Boolean {
        return data.size - 1 == index
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The adapter installs its own vertical LinearLayoutManager, replacing any layout manager
        // the RecyclerView already had.
        recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
    }

    override fun convert(viewHolder: BaseViewHolder, item: GiftGoodsInfo) {
        viewHolder.setText(R.id.tv_sku_name, item.skuName)
        val tvSkuPrice = viewHolder.getView<TextView>(R.id.tv_sku_price)
        tvSkuPrice.setOrderPrice(item.salePrice,item.salePriceName)
        // The last row gets no bottom padding and every other row gets 16dp. Both branches set the
        // padding so a recycled row never keeps the wrong value.
        val isLast = isLast(viewHolder.bindingAdapterPosition)
        if (isLast) {
            viewHolder.itemView.setPaddingBottom(0)
        }
        if (!isLast) {
            viewHolder.itemView.setPaddingBottom(16.dp)
        }
    }

    /**
     * 设置数据
     */
    fun setDefData(subOrderList: List<GiftGoodsInfo>) {
        defDataList.addAll(subOrderList)
        fold()
    }

    /**
     * 收起
     */
    fun fold() {
        // With three or more items, only the first two are shown. With two or fewer, the full list
        // is shown and the state counts as expanded.
        if (defDataList.size > 2) {
            subDataList.clear()
            subDataList.addAll(defDataList.subList(0, 2))
            this.setNewData(subDataList)
            isExpand = false
        } else {
            this.setNewData(defDataList)
            isExpand = true
        }
    }

    /**
     * 展开
     */
    fun expand() {
        this.setNewData(defDataList)
        isExpand = true
    }

    /**
     * 切换展开收起
     */
    fun toggle(callback: (isExpand: Boolean) -> Unit) {
        // The state is read once into a local before either branch runs. fold and expand change
        // this.isExpand, and without the snapshot a fold would flip the flag and let the second
        // check expand again straight away.
        val isExpand = this.isExpand
        if (isExpand) {
            this.fold()
            callback(this.isExpand)
        }
        if (!isExpand) {
            this.expand()
            callback(true)
        }
    }

}

/*
 * Binds order rows with the order number, status, product name, amount and group-buy badge text,
 * and styles the badge by whether the group buy failed. The visibility of the badge, the pay
 * button and the logistics button comes from flags on the order. Button taps are registered as
 * child clicks, so the host handles them through the adapter's item-child click listener and tells
 * the buttons apart by view id.
 */
package com.elrelio.logic.module.mine.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.MineOrder

class MineOrderAdapter : BaseQuickAdapter<MineOrder, BaseViewHolder>(R.layout.item_mine_order) {

    override fun convert(helper: BaseViewHolder, item: MineOrder?) {
        if (item == null) {
            return
        }
        val orderStr = mContext.getString(R.string.mine_order_list_no)
        helper.setText(R.id.tv_mine_order_num, String.format(orderStr, item.orderCode))
        helper.setText(R.id.tv_mine_order_status, item.orderProgressName)
        helper.setText(R.id.tv_mine_order_title, item.skuName)
        helper.setText(R.id.tv_mine_order_pay_money, item.payAmountName)
        helper.setText(R.id.tv_spelling_status, item.spellingStatusText)
        // Both branches set the background and the text colour, so a recycled row never keeps the
        // other state's styling.
        if (item.spellingFailure()) {
            helper.setBackgroundRes(R.id.tv_spelling_status, R.drawable.shape_order_spelling_status_failure)
            helper.setTextColor(R.id.tv_spelling_status, mContext.color(R.color.mba_three_text_color))
        } else {
            helper.setBackgroundRes(R.id.tv_spelling_status, R.drawable.shape_order_spelling_status_success)
            helper.setTextColor(R.id.tv_spelling_status, mContext.color(R.color.mba_money_color))
        }
        //如果是拼团订单，则显示拼团图标
        helper.setGone(R.id.tv_spelling_status, item.isSpelling)
        //如果订单未支付，则显示支付按钮
        helper.setGone(R.id.btn_order_pay, item.isUnpPay)
        //用于判断是否显示查看物流的按钮
        helper.setGone(R.id.btn_deliver_goods, item.expressFlag)

        helper.addOnClickListener(R.id.btn_order_pay)
        helper.addOnClickListener(R.id.btn_order_details)
        helper.addOnClickListener(R.id.btn_deliver_goods)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The adapter installs its own vertical layout manager when attached, replacing any the
        // host set.
        recyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
    }
}

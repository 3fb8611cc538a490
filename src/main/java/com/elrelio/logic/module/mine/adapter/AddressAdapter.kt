/*
 * Binds Address items into item_mine_change_order_address rows and always highlights the selected
 * one. Unlike the mine-address adapter there is no mode switch, so the checkbox stays in the
 * layout and its clicks always reach the base adapter's child-click callback.
 */
package com.elrelio.logic.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Address

class AddressAdapter : BaseQuickAdapter<Address, BaseViewHolder>(R.layout.item_mine_change_order_address) {

    override fun convert(helper: BaseViewHolder, item: Address?) {
        item?.let {
            // The default-address tag is visible only for items whose defaultAddress is true.
            helper.setText(R.id.tv_mine_add_name, item.name)
                    .setText(R.id.tv_mine_add_phone, item.mobileName)
                    .setText(R.id.tv_mine_add_detail, item.addressDetailName)
                    .setGone(R.id.tv_add_def, item.defaultAddress)
            // Both branches together run on every bind and reset the background and all three text
            // colors, so a recycled row never keeps the previous item's highlight.
            if (item.selected) {
                helper.setBackgroundRes(R.id.rl_root, R.drawable.shape_round_corner_light_theme)
                helper.setTextColor(R.id.tv_mine_add_name, color(mContext, R.color.colorTheme))
                helper.setTextColor(R.id.tv_mine_add_phone, color(mContext, R.color.colorTheme))
                helper.setTextColor(R.id.tv_mine_add_detail, color(mContext, R.color.colorTheme))
            }
            if (!item.selected) {
                helper.setBackgroundRes(R.id.rl_root, R.drawable.shape_round_corner_white)
                helper.setTextColor(R.id.tv_mine_add_name, color(mContext, R.color.mba_primary_text_color))
                helper.setTextColor(R.id.tv_mine_add_phone, color(mContext, R.color.mba_primary_text_color))
                helper.setTextColor(R.id.tv_mine_add_detail, color(mContext, R.color.mba_three_text_color))
            }
            helper.addOnClickListener(R.id.cb_add_select)
        }
    }
}

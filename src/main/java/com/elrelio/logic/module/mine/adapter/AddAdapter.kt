/*
 * Binds Address items into item_mine_add rows, with an optional select mode that shows a per-row
 * checkbox and recolors each row by its item's selected flag. The adapter only reads selected and
 * selectMode, and changing either does not rebind rows, so the caller's refresh decides when rows
 * show the change. Taps on the checkbox go to the base adapter's child-click callback.
 */
package com.elrelio.logic.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Address

class AddAdapter(list: MutableList<Address>?) :
        BaseQuickAdapter<Address, BaseViewHolder>(R.layout.item_mine_add, list) {

    /**
     * Turns the checkbox on or off for every row; it is read on each convert, so only rows bound
     * after a change show it.
     */
    var selectMode = false

    override fun convert(helper: BaseViewHolder, item: Address?) {
        item?.let {
            if (selectMode) {
                helper.setGone(R.id.cb_add_select, true)
                        .addOnClickListener(R.id.cb_add_select)
                // Selected rows get the light theme background and theme-colored text; the two ifs
                // cover both values, so each select-mode bind resets all four views.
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
            } else {
                helper.setGone(R.id.cb_add_select, false)
            }
            // tv_add_def is shown only when defaultAddress is true, since setGone(id, true) makes
            // a view visible and false makes it gone.
            helper.setText(R.id.tv_mine_add_name, item.name)
                    .setText(R.id.tv_mine_add_phone, item.mobileName)
                    .setText(R.id.tv_mine_add_detail, item.addressDetailName)
                    .setGone(R.id.tv_add_def, item.defaultAddress)
        }
    }
}

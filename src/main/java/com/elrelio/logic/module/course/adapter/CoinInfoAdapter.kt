/*
 * Binds one coin change row per record: the action name and time go straight into text, and the
 * signed amount is taken from one of two fields chosen by the constructor flag, then colored by
 * its sign.
 */
package com.elrelio.logic.module.course.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CoinInfo
import kotlinx.android.synthetic.main.item_coin_info.view.*

/**
 * 课币变动记录
 */
class CoinInfoAdapter(private val isMbaCoin: Boolean) :
    BaseQuickAdapter<CoinInfo, BaseViewHolder>(R.layout.item_coin_info) {

    override fun convert(viewHolder: BaseViewHolder, item: CoinInfo?) {
        val view = viewHolder.itemView
        view.tv_action.text = item?.changeFlagName
        view.tv_date.text = item?.changeTimeName
        // A null item falls back to 0, so it is shown as "+0" in the money color.
        val change = if (isMbaCoin) item?.dsbChange ?: 0 else item?.coinChange ?: 0
        // Zero and positive amounts get an explicit plus sign, e.g. 5 becomes "+5"; negatives
        // already carry their minus sign, so -5 shows as "-5".
        view.tv_num.text = if (change >= 0) {
            view.tv_num.setTextColor(view.context.color(R.color.mba_money_color))
            "+$change"
        } else {
            view.tv_num.setTextColor(view.context.color(R.color.mba_primary_text_color))
            "$change"
        }
    }
}

/*
 * Shows the selectable plus-membership SKUs as cards. Each card has a styled price, a
 * struck-through original price and a duration label. The selected flag picks both the card
 * background and the text palette.
 */
package com.elrelio.logic.module.mine.adapter

import android.graphics.Color
import android.graphics.Paint
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getFontType
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.getColor
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.PlusSku

class PlusCenterSkuAdapter(data: MutableList<PlusSku>?) : BaseQuickAdapter<PlusSku, BaseViewHolder>(R.layout.item_plus_sku_new, data) {

    override fun convert(helper: BaseViewHolder, item: PlusSku?) {
        item?.let {
            // The background is set on both branches so a recycled card matches the selected state
            // of the current item.
            helper.itemView.setBackgroundResource(if (it.selected) R.drawable.plus_center_member_selected else R.drawable.plus_center_member_normal )
            helper.getView<TextView>(R.id.tv_plus_sku_origin_price).apply { paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }

            // The price prefix and the sale price get separate sizes. Only the sale price segment
            // uses the D-DIN-PRO typeface, and a missing font file would affect just that segment.
            val spanUtils = SpanUtils().append(mContext.getString(R.string.com_price)).setFontSize(14,true)
                .append(it.salePriceName).setFontSize(30,true)
                .setTypeface(mContext.getFontType("D-DIN-PRO-800-ExtraBold.otf")).create()
            // The original price is placed into the com_plus_old_price_temp template. The duration
            // label shows the SKU name.
            helper.setText(R.id.tv_plus_sku_price,  spanUtils)
                .setText(R.id.tv_plus_sku_origin_price,String.format(mContext.getString(R.string.com_plus_old_price_temp),it.originalPriceName))
                .setText(R.id.tv_plus_duration, it.skuName)
            // Both branches set all three text colours so a recycled card never keeps the other
            // state's palette.
            if (it.selected) {
                helper.setTextColor(R.id.tv_plus_sku_origin_price,Color.parseColor("#80271E56"))
                    .setTextColor(R.id.tv_plus_duration,getColor(R.color.colorWhite))
                    .setTextColor(R.id.tv_plus_sku_price, Color.parseColor("#271E56") )
            } else {
                helper.setTextColor(R.id.tv_plus_sku_origin_price,Color.parseColor("#804F4F4F") )
                    .setTextColor(R.id.tv_plus_duration,Color.parseColor("#FF4F4F4F"))
                    .setTextColor(R.id.tv_plus_sku_price, Color.parseColor("#4F4F4F") )
            }
        }
    }

}

/*
 * Ranks knowledge points by list position. Each row shows a styled error count and error rate, and
 * the first three rows get a medal icon. Each figure is built with SpanUtils as a muted label,
 * then a large number in the bundled extra-bold font, then a smaller unit. The result is set as
 * one styled text.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.ext.dimen
import com.elneren.common.ext.getFontType
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Know

class MineWrongSummaryAdapter(data: List<Know>?) : BaseQuickAdapter<Know,BaseViewHolder>(R.layout.item_mine_wrong_summary,data){

    override fun convert(holder: BaseViewHolder, item: Know?) {
        item?.let {
            holder.setText(R.id.tv_know_name,it.knowSpecialName)
            // The label uses textSizeMiddle in the tertiary colour, while the count uses
            // textSizeBig in the primary colour so the number stands out.
            val errorContent = SpanUtils()
                .append(mContext.getString(R.string.com_wrong_ques_label)).setFontSize(mContext.dimen(R.dimen.textSizeMiddle).toInt()).setForegroundColor(mContext.color(
                    R.color.mba_three_text_color))
                .append(" ")
                .append(it.errorCnt.toString()).setFontSize(mContext.dimen(R.dimen.textSizeBig).toInt()).setForegroundColor(mContext.color(R.color.mba_primary_text_color)).setTypeface(mContext.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .append(" ").append(mContext.getString(R.string.com_ques_unit)).setFontSize(mContext.dimen(R.dimen.textSizeMiddle).toInt()).setForegroundColor(mContext.color(R.color.mba_primary_text_color))
            holder.setText(R.id.tv_know_num, errorContent.create())
            // Built the same way as the count, except the percent unit uses textSize13 instead of
            // textSizeMiddle.
            val errorPercent = SpanUtils()
                .append(mContext.getString(R.string.com_wrong_rate_label)).setFontSize(mContext.dimen(R.dimen.textSizeMiddle).toInt()).setForegroundColor(mContext.color(
                    R.color.mba_three_text_color))
                .append(" ")
                .append(it.errorRatio.toString()).setFontSize(mContext.dimen(R.dimen.textSizeBig).toInt()).setForegroundColor(mContext.color(R.color.mba_primary_text_color)).setTypeface(mContext.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                .append(" ").append(mContext.getString(R.string.com_percent)).setFontSize(
                    mContext.dimen(R.dimen.textSize13).toInt()).setForegroundColor(mContext.color(R.color.mba_primary_text_color))
            holder.setText(R.id.tv_know_percent, errorPercent.create())
            // Makes the index icon visible again first, because a recycled holder may have hidden
            // it for a row past the top three.
            holder.setGone(R.id.tv_know_index,true)
            // layoutPosition picks the medal: 0, 1 and 2 get the top1, top2 and top3 drawables.
            // Any later row sets the icon to GONE.
            when (holder.layoutPosition) {
                0 -> {
                    holder.setImageResource(R.id.tv_know_index, R.drawable.icon_wrong_summary_top1)
                }
                1 -> {
                    holder.setImageResource(R.id.tv_know_index, R.drawable.icon_wrong_summary_top2)
                }
                2 -> {
                    holder.setImageResource(R.id.tv_know_index, R.drawable.icon_wrong_summary_top3)
                }
                else -> {
                    holder.setGone(R.id.tv_know_index,false)
                }
            }

        }
    }
}

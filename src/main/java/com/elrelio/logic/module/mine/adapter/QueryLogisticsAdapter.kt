/*
 * Renders a vertical timeline of LogisticsTime entries and styles each row by its position in the
 * list. The first row gets larger time text and a closed-state icon. The second row is highlighted
 * in blue when logisticsState is "3". All later rows are grey. Rows are recycled, so every branch
 * of convert resets both connector lines, the icon and the text colours.
 */
package com.elrelio.logic.module.mine.adapter

import android.util.TypedValue
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.LogisticsTime

class QueryLogisticsAdapter : BaseQuickAdapter<LogisticsTime, BaseViewHolder>(R.layout.item_query_logistics) {

    /**
     * Only compared against "3". Set it before the data is bound, because changing it does not
     * refresh rows already on screen.
     */
    var logisticsState: String = "0"

    private fun isFirst(position: Int) = position == 0
    private fun isSecond(position: Int) = position == 1
    /**
     * Checked only after isFirst and isSecond, so with one or two items no row takes the last-row
     * style. With five items, only position 4 does.
     */
    private fun isLast(position: Int) = data.size - 1 == position

    override fun convert(holder: BaseViewHolder, item: LogisticsTime?) {
        if (item == null) return

        val position = holder.bindingAdapterPosition

        // Reset to 10sp on every bind because a recycled holder may still carry the 12sp set for
        // the first row.
        holder.getView<TextView>(R.id.tv_time).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)

        if (isFirst(position)) {
            // setVisible(false) hides the top line but keeps its space. setGone(true) shows a view
            // and setGone(false) removes it from layout.
            holder.setVisible(R.id.top_line, false)
            holder.setGone(R.id.bottom_line, true)
            holder.setBackgroundRes(R.id.bottom_line, R.drawable.shape_logistics_line_dotted)
            holder.setTextColor(R.id.tv_date, mContext.color(R.color.mba_primary_text_color))
            holder.setTextColor(R.id.tv_time, mContext.color(R.color.mba_primary_text_color))
            if (logisticsState == "3") {
                holder.setImageResource(R.id.icon_state, R.drawable.icon_logistics_closed_blue)
            } else {
                holder.setImageResource(R.id.icon_state, R.drawable.icon_logistics_closed_gray)
            }

            holder.getView<TextView>(R.id.tv_time).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        } else if (isSecond(position)) {
            holder.setGone(R.id.top_line, true)
            holder.setGone(R.id.bottom_line, true)
            holder.setBackgroundRes(R.id.top_line, R.drawable.shape_logistics_line_dotted)
            holder.setBackgroundColor(R.id.bottom_line, mContext.color(R.color.colorPlaceHolder))
            if (logisticsState == "3") {
                holder.setImageResource(R.id.icon_state, R.drawable.shape_logistics_icon_blue)
                holder.setTextColor(R.id.tv_date, mContext.color(R.color.mba_primary_text_color))
            } else {
                holder.setImageResource(R.id.icon_state, R.drawable.shape_logistics_icon_gray)
                holder.setTextColor(R.id.tv_date, mContext.color(R.color.mba_prompt_text_color))
            }
            holder.setTextColor(R.id.tv_time, mContext.color(R.color.mba_prompt_text_color))
        } else if (isLast(position)) {
            holder.setBackgroundColor(R.id.top_line, mContext.color(R.color.colorPlaceHolder))
            holder.setGone(R.id.top_line, true)
            holder.setGone(R.id.bottom_line, false)
            holder.setImageResource(R.id.icon_state, R.drawable.shape_logistics_icon_gray)
            holder.setTextColor(R.id.tv_date, mContext.color(R.color.mba_prompt_text_color))
            holder.setTextColor(R.id.tv_time, mContext.color(R.color.mba_prompt_text_color))
        } else {
            holder.setBackgroundColor(R.id.top_line, mContext.color(R.color.colorPlaceHolder))
            holder.setBackgroundColor(R.id.bottom_line, mContext.color(R.color.colorPlaceHolder))
            holder.setGone(R.id.top_line, true)
            holder.setGone(R.id.bottom_line, true)
            holder.setImageResource(R.id.icon_state, R.drawable.shape_logistics_icon_gray)
            holder.setTextColor(R.id.tv_date, mContext.color(R.color.mba_prompt_text_color))
            holder.setTextColor(R.id.tv_time, mContext.color(R.color.mba_prompt_text_color))
        }

        // Text is set after styling, whichever branch ran.
        holder.setText(R.id.tv_date, item.context)
        holder.setText(R.id.tv_time, item.ftime)
    }

}

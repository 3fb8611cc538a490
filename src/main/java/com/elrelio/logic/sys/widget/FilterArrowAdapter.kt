/*
 * Binds FilterBean rows with a name, a check icon and a text colour that mark the one selected
 * row. selectIndex holds the selected adapter position; changing it redraws only the old and new
 * rows, and convert compares each row's position with it.
 */
package com.elrelio.logic.sys.widget

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elrelio.logic.R

class FilterArrowAdapter :
    BaseQuickAdapter<FilterBean, BaseViewHolder>(R.layout.item_filter_arrow) {
    var selectIndex = 0
        set(value) {
            // Equal values are ignored; otherwise both rows are refreshed, so the old check mark
            // clears and the new one appears.
            val old = field
            if (value != old) {
                field = value
                notifyItemChanged(value)
                notifyItemChanged(old)
            }
        }

    override fun convert(holder: BaseViewHolder, item: FilterBean?) {
        holder.setText(R.id.tv_filter_name, item?.name)
            .setVisible(R.id.iv_check, holder.bindingAdapterPosition == selectIndex)
            .getView<TextView>(R.id.tv_filter_name).apply {
                setText(text)
                setTextColor(
                    context.color(
                        if (holder.bindingAdapterPosition == selectIndex) R.color.colorTheme else R.color.mba_primary_text_color
                    )
                )
            }
    }

    fun setNewData(data: MutableList<FilterBean>, selectId: Int) {
        // selectId is used as a list position. It is set before the new list is installed, so the
        // full refresh that follows draws the selection.
        selectIndex = selectId
        super.setNewData(data)
    }
}

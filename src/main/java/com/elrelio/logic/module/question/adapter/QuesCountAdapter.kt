/*
 * Binds each selectable question count to a single text view, turning the count into text and
 * coloring it with the theme color when the item's check flag is set.
 */
package com.elrelio.logic.module.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.QuesCount
import kotlinx.android.synthetic.main.item_ques_setting_count.view.*

class QuesCountAdapter(data: MutableList<QuesCount>) : BaseQuickAdapter<QuesCount, BaseViewHolder>(
    R.layout.item_ques_setting_count,
    data
) {

    override fun convert(holder: BaseViewHolder, item: QuesCount?) {
        holder.itemView.tv_ques_count.text = item?.count.toString()
        // A check flag that is null or false falls back to the primary text color.
        holder.itemView.tv_ques_count.setTextColor(
            mContext.color(
                if (item?.check == true) R.color.mba_theme_normal_color else R.color.mba_primary_text_color
            )
        )
    }

}

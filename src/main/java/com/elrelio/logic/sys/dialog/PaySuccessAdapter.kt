/*
 * Binds each string to one row with a text label and an icon picked by the row's adapter position.
 * The first three rows each get their own icon, and every later row shares one fallback icon.
 */
package com.elrelio.logic.sys.dialog

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.drawable
import com.elrelio.logic.R

class PaySuccessAdapter(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pay_success, data) {
    override fun convert(holder: BaseViewHolder, item: String?) {
        holder.itemView.findViewById<ImageView>(R.id.iv_icon).setImageDrawable(
            when (holder.bindingAdapterPosition) {
                0 -> drawable(holder.itemView.context, R.drawable.ic_pay_success_content_1)
                1 -> drawable(holder.itemView.context, R.drawable.ic_pay_success_content_2)
                2 -> drawable(holder.itemView.context, R.drawable.ic_pay_success_content_3)
                else -> drawable(holder.itemView.context, R.drawable.ic_pay_success_content_others)
            }
        )
        // A null item sets the label to null, which leaves the text empty.
        holder.itemView.findViewById<TextView>(R.id.tv_text).text = item
    }

}

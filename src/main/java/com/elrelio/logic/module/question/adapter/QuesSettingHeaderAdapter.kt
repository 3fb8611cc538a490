/*
 * Renders one section-header row from a title and count pair given at construction. Only the title
 * "做题模式" gets zero top padding, a visible tips icon and count layout, and click reporting for the
 * tips and close icons. Any other title gets 32dp of top padding and hides those views.
 */
package com.elrelio.logic.module.question.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getDp
import com.elneren.common.ext.setTopPadding
import com.elrelio.logic.R

class QuesSettingHeaderAdapter(
    data: Pair<String, Int>
) : BaseQuickAdapter<Pair<String, Int>, BaseViewHolder>(
    R.layout.item_ques_setting_header, listOf(data)) {
    override fun convert(helper: BaseViewHolder, item: Pair<String, Int>?) {
        // A null item falls to the else branch and gets 32dp of padding.
        helper.itemView.setTopPadding(if (item?.first == "做题模式") 0 else 32.getDp())

        // 顶部标题提示
        helper.itemView.findViewById<ImageView>(R.id.iv_title_tips).run {
            this.visibility = if (item?.first == "做题模式") View.VISIBLE
            else View.GONE
        }

        helper.itemView.findViewById<LinearLayout>(R.id.ll_setting_count).run {
            this.visibility = if (item?.first == "做题模式") View.VISIBLE
            else View.GONE
        }

        helper.itemView.findViewById<TextView>(R.id.tv_ques_count).run {
            // For a null item the count reads "null", because toString is called on a null Int.
            this.text = item?.second.toString()
        }

        helper.itemView.findViewById<TextView>(R.id.tv_title).run {
            this.text = item?.first
        }

        // Child clicks are registered only for the 做题模式 header, matching the views made visible
        // above.
        if (item?.first == "做题模式") {
            helper.addOnClickListener(R.id.iv_title_tips, R.id.btn_setting_count)
        }

    }
}

/*
 * Renders AIClassBottom entries as a sectioned list, using one layout for options and another for
 * headers. convert styles each option from its selected and enabled flags. convertHead fills the
 * header texts and sets the header row's top margin from its position.
 */
package com.elrelio.logic.module.study.view

import android.graphics.Color
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elrelio.logic.R

internal class AIClassBottomAdapter(data: List<AIClassBottom> = emptyList()) :
    BaseSectionQuickAdapter<AIClassBottom, BaseViewHolder>(
        R.layout.item_ai_class_bottom_scheduling,
        R.layout.item_ai_class_bottom_scheduling_title,
        data
    ) {

    override fun convert(holder: BaseViewHolder, item: AIClassBottom) {
        val tvBottomOption = holder.getView<TextView>(R.id.tv_ai_class_bottom_scheduling)
        tvBottomOption.text = item.title
        tvBottomOption.setBackgroundResource(getBackgroundRes(item))
        tvBottomOption.setTextColor(getTextColor(item))
    }

    override fun convertHead(holder: BaseViewHolder, item: AIClassBottom) {
        val bottomsSectionLayout = holder.setText(R.id.tv_ai_class_bottom_scheduling_title, item.title)
            .setText(R.id.tv_ai_class_bottom_scheduling_subtitle, item.subTitle)
            .getView<LinearLayout>(R.id.ll_ai_class_bottom_scheduling_title)
        // Only the first header sits flush with the top of the list
        val marginTop = if (holder.layoutPosition == 0) 0 else 16.getDp()
        // setMargins below keeps the left, right and bottom margins and replaces only the top. If
        // the params are missing, each margin falls back to 0.
        val params = bottomsSectionLayout?.layoutParams as? ViewGroup.MarginLayoutParams
        val leftMargin = params?.leftMargin ?: 0
        val rightMargin = params?.rightMargin ?: 0
        val bottomMargin = params?.bottomMargin ?: 0
        bottomsSectionLayout?.run {
            val layoutParams = layoutParams as RecyclerView.LayoutParams
            layoutParams.setMargins(leftMargin, marginTop, rightMargin, bottomMargin)
            this.layoutParams = layoutParams
        }
    }

    private fun getBackgroundRes(item: AIClassBottom): Int {
        // The highlighted shape needs both flags, so a selected but disabled option keeps the
        // plain background.
        return if (item.isSelected && item.isEnable) R.drawable.shape_round_10_8973ff else R.drawable.shape_round_10_f6f8fa
    }

    private fun getTextColor(item: AIClassBottom): Int {
        return when {
            // Disabled is checked before selected, so a disabled option gets the fixed muted
            // colour even when it is selected.
            !item.isEnable -> Color.parseColor("#FFC3C8D3")
            item.isSelected -> mContext.color(R.color.colorWhite)
            else -> mContext.color(R.color.mba_primary_text_color)
        }
    }
}

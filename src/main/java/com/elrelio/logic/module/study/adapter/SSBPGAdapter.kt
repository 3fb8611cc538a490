/*
 * Binds each SSBPG item into a time, a course label and rich-text content, colouring the label
 * from the item's own colour strings. Each colour string is parsed with Color.parseColor when
 * non-empty. Otherwise the font falls back to white and the background to the theme colour.
 */
package com.elrelio.logic.module.study.adapter

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.util.getColor
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.SSBPG

/**
 * 时时报，批改消息
 */
class SSBPGAdapter : BaseQuickAdapter<SSBPG, BaseViewHolder>(R.layout.item_ssb_correct, null) {
    override fun convert(holder: BaseViewHolder, item: SSBPG) {
        val fontColor = when (item.fontColor.isNotEmpty()) {
            true -> Color.parseColor(item.fontColor)
            false -> getColor(R.color.colorWhite)
        }
        val backgroundColor = when (item.backColor.isNotEmpty()) {
            true -> Color.parseColor(item.backColor)
            false -> getColor(R.color.colorTheme)
        }
        holder.setText(R.id.tv_time, item.createTimeName)
                .setText(R.id.tv_course, item.subjectName ?: "")
                .getView<FlexibleRichTextView>(R.id.tv_ssb_content).setText(item.pgContent)
        // The background colour goes on as an SRC_IN filter over the label's existing background
        // drawable, so its shape is kept and only its colour changes.
        holder.setTextColor(R.id.tv_course, fontColor)
        .getView<TextView>(R.id.tv_course)
            .background
            .colorFilter = PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN)
    }
}

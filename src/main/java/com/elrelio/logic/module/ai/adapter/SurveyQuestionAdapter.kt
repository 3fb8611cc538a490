/*
 * Shows one background-survey question per row. Each row has a zero-padded serial number and
 * title, a coloured "current/total" progress line, an optional description, and an option list.
 * The option list is handled by `SurveyOptionsLayout`, which reports picks through the callback
 * passed to the constructor.
 */
package com.elrelio.logic.module.ai.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.ext.indexToHuman
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.ai.view.SurveyOptionsLayout
import com.elrelio.service_lib.api.bean.AIBackgroundSurvey

/**
 * `onOptionSelected` is not called here; it is handed to each row's options layout, which decides
 * when to invoke it.
 */
class SurveyQuestionAdapter(

    /**
     * 选项点击回调
     */
    private val onOptionSelected: (selectedOptionId: String) -> Unit
) : BaseQuickAdapter<AIBackgroundSurvey.BSQuestion, BaseViewHolder>(R.layout.item_survey_question) {

    /**
     * 是否导入
     */
    var isImport  = false

    override fun convert(viewHolder: BaseViewHolder, item: AIBackgroundSurvey.BSQuestion?) {
        item ?: return
        //问题序号
        val id = viewHolder.bindingAdapterPosition.indexToHuman()
        // For example, id 7 with content "Q" gives the title "07.Q".
        viewHolder.setText(
            R.id.tvQuestionTitle,
            "${id.formatSerialNumber()}.${item.content}"
        )

        //进度 xx/xx
        val second = SpanUtils()
            .append("$id").setForegroundColor(mContext.color(R.color.mba_theme_normal_color))
            .append("/${data.size}")
            .setForegroundColor(mContext.color(R.color.colorTextGrayLight))
            .create()
        viewHolder.setText(R.id.tvQuestionNumber, second)

        // The description and the star mark are shown together and only when `subContent` is
        // non-empty; both are reset on every bind because rows are recycled.
        viewHolder.setGone(R.id.tv_describe, !item.subContent.isNullOrEmpty())
            .setGone(R.id.tv_stars, !item.subContent.isNullOrEmpty())
        viewHolder.setText(R.id.tv_describe, item.subContent)

        viewHolder
            .getView<SurveyOptionsLayout>(R.id.layout_survey_options)
            .setOptions(
                isImport,
                item,
                onOptionSelected
            )

    }

    /**
     * Pads one-digit numbers with a leading zero: 7 gives "07", while 10 and 23 stay as they are.
     */
    private fun Int.formatSerialNumber(): String {
        return if (this < 10) {
            "0$this"
        } else "$this"
    }

}

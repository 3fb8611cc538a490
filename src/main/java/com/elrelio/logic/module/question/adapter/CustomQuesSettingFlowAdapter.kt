/*
 * Draws third-level topic nodes as text chips inside the nested flex list of
 * CustomQuesSettingAdapter. That adapter attaches the click handling and redraws after changes, so
 * this class only styles each chip from choiceFlag and writes its label.
 */
package com.elrelio.logic.module.question.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.KnowSpecialTree

class CustomQuesSettingFlowAdapter(private val showNum: Boolean = true) :
    BaseQuickAdapter<KnowSpecialTree, BaseViewHolder>(R.layout.item_ques_setting_flow) {
    override fun convert(helper: BaseViewHolder, item: KnowSpecialTree?) {

        // Only choiceFlag 1 counts as selected. Values 0 and 2, or a null item, get the normal
        // background and text colour.
        val isSelected = item?.choiceFlag == 1
        helper.setBackgroundRes(
            R.id.tv_item_setting,
            if (isSelected) R.drawable.shape_ques_setting_selected_singe_bg else R.drawable.shape_ques_setting_normal_bg
        )
            .setTextColor(
                R.id.tv_item_setting, color(
                    mContext,
                    if (isSelected) R.color.mba_theme_normal_color else R.color.mba_primary_text_color
                )
            )

        // The name is drawn at size 14 with SpanUtils' dp flag, and a null name becomes empty.
        // With showNum, two spaces and "exam/question" counts follow at size 12 in the prompt
        // colour, for example "name  3/10". Otherwise run returns the builder unchanged, so create
        // still applies the name span.
        SpanUtils.with(helper.getView<TextView>(R.id.tv_item_setting)).append(item?.knowSpecialName ?: "").setFontSize(14,true)
            .run {
                if (showNum){
                    append("  ${item?.configExamCnt}/${item?.configQuesCnt}").setFontSize(12,true)
                        .setForegroundColor(color(mContext,R.color.mba_prompt_text_color))
                } else this
            }.create()

    }
}

/*
 * Binds one knowledge-point statistic row: the title, the current score as a large custom-font
 * number followed by a smaller plain "分", and a change line whose number, arrow icon and color all
 * follow the sign of studyDegreeChange.
 */
package com.elrelio.logic.module.question.adapter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableLeft
import com.elneren.common.ext.getFontType
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.KnowStatisTree
import kotlin.math.abs

class EnglishAnswerDegreeAdapter :
    BaseQuickAdapter<KnowStatisTree, BaseViewHolder>(R.layout.item_answer_degree_list_english, emptyList()) {
    override fun convert(holder: BaseViewHolder, item: KnowStatisTree) {
        holder.setText(R.id.tv_degree_title, item.knowSpecialName)
            .getView<TextView>(R.id.tv_source).apply {
                this.text = SpanUtils()
                    .append(item.studyDegree.toString())
                    .setFontSize(18, true)
                    .setTypeface(getFontType(context, "D-DIN-PRO-800-ExtraBold.otf"))
                    .append("分")
                    .setTypeface(Typeface.DEFAULT)
                    .setFontSize(12, true)
                    .create()
            }
        holder.getView<TextView>(R.id.tv_source_degree).apply {
            this.text = SpanUtils()
                .append(abs(item.studyDegreeChange ?: 0).toString())
                .setFontSize(16, true)
                .setTypeface(getFontType(context, "D-DIN-PRO-800-ExtraBold.otf"))
                .append("分")
                .setTypeface(Typeface.DEFAULT)
                .setFontSize(12, true)
                .create()
            //设置图片
            drawableLeft(
                mContext.drawable(if ((item.studyDegreeChange ?: 0) > 0) R.drawable.ic_answer_up_1 else R.drawable.ic_answer_down_1)
            )
        }
        holder.setTextColor(
            R.id.tv_source_degree,
            mContext.color(if ((item.studyDegreeChange ?: 0) > 0) R.color.score_up else R.color.score_down)
        )
            .setGone(R.id.tv_source_degree, item.studyDegreeChange != null && item.studyDegreeChange != 0)
            .setGone(R.id.view_line, holder.bindingAdapterPosition != itemCount - 1)
    }

}

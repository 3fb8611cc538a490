/*
 * Binds each knowledge-point statistic to a row that shows its name, the size of its study-degree
 * change as a percentage, and two star ratings for before and now. The sign of the change is never
 * printed: it picks the arrow icon and the green or red gradient of the pill instead. The
 * left-panel background is built once per adapter and reused, while the pill background is rebuilt
 * on every bind because its colours depend on the item.
 */
package com.elrelio.logic.module.question.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

import com.borjabravo.simpleratingbar.SimpleRatingBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableLeft
import com.elneren.common.ext.getFontType
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.KnowStatisTree

import kotlin.math.abs

class AnswerDegreeAdapter : BaseQuickAdapter<KnowStatisTree, BaseViewHolder>(R.layout.item_answer_degree_list, listOf()) {

    /**
     * One drawable instance is built at construction and assigned to the left panel of every bound
     * row, so all rows share the same object.
     */
    private val viewAnswer = ShapeBuilder().run {
        corner(10f, 0f, 10f, 0f)
        solid("#F8F8F8")
    }.build()

    override fun convert(helper: BaseViewHolder, item: KnowStatisTree) {
        helper.setText(R.id.tv_degree_title, item.knowSpecialName)
        val tvDegree = helper.getView<TextView>(R.id.tv_degree)
        // A null change counts as 0, and abs drops the sign, so a change of -12 shows as "12%",
        // with the smaller bold "%" after it.
        tvDegree.text = SpanUtils().append("${abs(item.studyDegreeChange ?: 0)}").setTypeface(getFontType(mContext, "D-DIN-PRO-800-ExtraBold.otf"))
            .append("%").setFontSize(6, true)
            .setTypeface(getFontType(mContext, "D-DIN-PRO-800-ExtraBold.otf")).create()

        // The test is strictly greater than zero, so a null or zero change takes the down icon
        // and, further on, the red gradient.
        tvDegree.drawableLeft(mContext.drawable((if ((item.studyDegreeChange ?: 0) > 0) R.drawable.ic_answer_up else R.drawable.ic_answer_down)))
        tvDegree.background = ShapeBuilder().run {
            corner(80f)
            stroke(R.color.colorWhite, 4f)
            if ((item.studyDegreeChange ?: 0) > 0) {
                gradient(
                    GradientDrawable.Orientation.TL_BR,
                    "#37C43B", "#5AE35E"
                )
            } else {
                gradient(
                    GradientDrawable.Orientation.TL_BR,
                    "#FF7474", "#E55656"
                )
            }
        }.build()

        helper.getView<View>(R.id.view_ic_answer_degree_left).background = viewAnswer
        // Stars are stored on double the rating bar's scale, so a value of 7 shows as 3.5 stars;
        // null shows as 0.
        helper.getView<SimpleRatingBar>(R.id.rating_bar_left).rating = (item.studyDegreeStarBefore ?: 0) / 2f
        helper.getView<SimpleRatingBar>(R.id.rating_bar_right).rating = (item.studyDegreeStar ?: 0) / 2f
    }
}

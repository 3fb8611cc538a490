/*
 * Renders week beans as labels and highlights the one whose weekStart equals selectWeekStart. A
 * tap stores the tapped bean's weekStart and redraws every row. This way only the matching label
 * keeps the tinted, stroked background and theme text color. The week dialog reads selectWeekStart
 * back from this adapter when the user confirms.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.graphics.drawable.Drawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.util.setBackgroundDrawable
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.AIReportWeekBean

/**
 * selectWeekStart is public mutable state: it starts as the caller's week and is overwritten by
 * taps.
 */
class AIReportWeekDialogAdapter(
    data: MutableList<AIReportWeekBean>,
    var selectWeekStart: String
) :
    BaseQuickAdapter<AIReportWeekBean, BaseViewHolder>(R.layout.item_ai_report_week, data) {
    init {
        setOnItemClickListener { _, _, position ->
            selectWeekStart = getItem(position)?.weekStart ?: selectWeekStart
            // A full refresh is needed because the previously highlighted row must also be redrawn
            // without its highlight.
            notifyDataSetChanged()
        }
    }
    override fun convert(viewHolder: BaseViewHolder, aiReportWeekBean: AIReportWeekBean?) {
        aiReportWeekBean?.let {
            // Matching is by weekStart string equality, so beans sharing a weekStart would all
            // appear selected.
            val isSelected = it.weekStart == selectWeekStart
            // Selected rows get a filled shape with a 1f stroke, and unselected rows get a plain
            // fill; both use corner radius 10f.
            val drawable: Drawable = if (isSelected) {
                ShapeBuilder().apply {
                    corner(10f)
                    solid("#1A2066FF")
                    stroke("#FFB2CAFF", 1f)
                }.build()
            } else {
                ShapeBuilder().apply {
                    corner(10f)
                    solid("#FFF6F8FA")
                }.build()
            }
            viewHolder.setText(R.id.tv_week, it.weekStartName)
                .setTextColor(
                    R.id.tv_week,
                    mContext.color(if (isSelected) R.color.mba_theme_normal_color else R.color.mba_primary_text_color)
                )
                .setBackgroundDrawable(
                    R.id.tv_week,
                    drawable
                )
        }
    }

}

/*
 * Binds each feedback reason to a rounded chip whose look follows its check flag. Checked items
 * get a solid theme-colored fill with white text. Unchecked items get a thin light-grey outline
 * with secondary text color. A null item gets the unchecked style and no text. The drawable is
 * rebuilt on every bind, so flipping check and notifying that position is enough to restyle it.
 */
package com.elrelio.logic.module.study.dialog

import android.graphics.drawable.Drawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.PlanFeedbackReasonBean

class PlanFeedbackAdapter :
    BaseQuickAdapter<PlanFeedbackReasonBean, BaseViewHolder>(R.layout.item_plan_feedback) {
    override fun convert(holder: BaseViewHolder, item: PlanFeedbackReasonBean?) {
        holder.itemView.findViewById<TextView>(R.id.tv_reason).apply {
            text = item?.reason
            background = if (item?.check == true) {
                ShapeBuilder().apply {
                    corner(25f)
                    solid(R.color.colorTheme)
                }.build()
            } else {
                ShapeBuilder().apply {
                    corner(25f)
                    stroke("#EFEFEE", 1f)
                }.build()
            }
            setTextColor(context.color(if (item?.check == true) R.color.colorWhite else R.color.mba_second_text_color))
        }
    }
}

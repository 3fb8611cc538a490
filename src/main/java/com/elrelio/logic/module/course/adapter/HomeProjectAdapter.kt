/*
 * Shows project entries. The selected one gets a diagonal gradient background and the theme text
 * colour. The others get a translucent background and the primary text colour. title and
 * contentHome fill the two text views.
 */
package com.elrelio.logic.module.course.adapter

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Project

class HomeProjectAdapter :
    BaseQuickAdapter<Project, BaseViewHolder>(R.layout.itme_home_project, null){

    /**
     * A single gradient drawable, built once, is shared by every selected row.
     */
    private val itemBg: Drawable = ShapeBuilder().apply {
        //简单设置颜色
        gradient(
                GradientDrawable.Orientation.BL_TR,
                R.color.colorMinePrintBg,
                R.color.colorTranslucent
        )
    }.build()


    override fun convert(viewHolder: BaseViewHolder, data: Project?) {
        data?.run {
            // Both branches set the background and text colour, because recycled rows would
            // otherwise keep the previous item's look.
            if (isSelect){
                viewHolder.itemView.setBackground(itemBg)
                viewHolder.setTextColor(R.id.item, mContext.color(R.color.mba_theme_normal_color))
            } else {
                viewHolder.itemView.setBackgroundColor(mContext.color(R.color.colorTranslucent))
                viewHolder.setTextColor(R.id.item, mContext.color(R.color.mba_primary_text_color))
            }
            viewHolder.setGone(R.id.line_left,isSelect)
            viewHolder.setText(R.id.item, title)
            viewHolder.setText(R.id.content_tv, contentHome)
        }

    }
}

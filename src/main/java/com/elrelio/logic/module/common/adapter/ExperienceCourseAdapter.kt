/*
 * Binds FreeTrialCourse items into item_free_trial rows, filling title, subtitle, a rounded cover
 * image and a formatted viewer count. The apply label is shown only for owned courses, and its
 * translucent background is built once in init and shared by every row.
 */
package com.elrelio.logic.module.common.adapter

import android.graphics.drawable.Drawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.getDp
import com.elneren.common.ext.visible
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.FreeTrialCourse
import kotlinx.android.synthetic.main.item_free_trial.view.*

class ExperienceCourseAdapter :
    BaseQuickAdapter<FreeTrialCourse, BaseViewHolder>(R.layout.item_free_trial) {
    private val applyBackground: Drawable

    init {
        val builder: ShapeBuilder = ShapeBuilder()
        // Round only the two bottom corners
        builder.corner(0f, 0f, 6f, 6f)
        builder.solid("#80000000")
        applyBackground = builder.build()
    }

    override fun convert(helper: BaseViewHolder, data: FreeTrialCourse?) {
        helper.itemView.run {
            // Comparing with true makes a null item or null isHave hide the label.
            tv_apply.visible(data?.isHave == true)
            tv_title.text = data?.title
            tv_subtitle.text = data?.subtitle
            iv_course.loadImageRoundedCorners(data?.imgV51410, getDp(6))
            tv_view_count.text = String.format(context.getString(R.string.live_user_count_enter), data?.buyCntName)
            tv_apply.setBackground(applyBackground)
        }
    }
}

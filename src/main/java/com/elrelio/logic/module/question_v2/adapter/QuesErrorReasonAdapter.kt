/*
 * Binds each error reason to one text cell and styles it by its selected flag. Selected reasons
 * get a bluish rounded background and the theme text color; the others get a gray one and the
 * primary text color.
 */
package com.elrelio.logic.module.question_v2.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.util.setBackgroundDrawable
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.ErrorReason

class QuesErrorReasonAdapter : BaseQuickAdapter<ErrorReason, BaseViewHolder>(R.layout.item_ques_error_reason) {

    override fun convert(helper: BaseViewHolder, item: ErrorReason?) {
        // A null row is skipped, so the recycled view keeps whatever it showed before.
        if (item == null) return
        helper.setText(R.id.tv_ques_error_reason, item.errorReasonName)
                .setBackgroundDrawable(R.id.tv_ques_error_reason, if (item.selected) ShapeBuilder().apply {
                    corner(8F)
                    solid("#FFE9F0FF")
                    stroke("#FFB2CAFF", 0.5F)
                }.build() else ShapeBuilder().apply {
                    corner(8F)
                    solid("#FFF7F8FA")
                    stroke("#FFEBEDF0", 0.5F)
                }.build())
                .setTextColor(R.id.tv_ques_error_reason, color(mContext, if (item.selected) R.color.mba_theme_normal_color else R.color.mba_primary_text_color))
    }
}

/*
 * Fills a school card with its logo, name, optional tags, score line and enrollment. Taps on the
 * detail icon are forwarded to the adapter's child click listener.
 */
package com.elrelio.logic.module.mine.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.School

class UserSchoolAdapter(
    dataList: MutableList<School>?
) : BaseQuickAdapter<School, BaseViewHolder>(R.layout.item_user_school, dataList) {

    override fun convert(helper: BaseViewHolder, item: School) {
        ImageLoader.icon(helper.getView<ImageView>(R.id.iv_school_icon), item.logo)
        helper.setText(R.id.tv_school_name, item.name)
        // Each tag is shown when its flag is true and removed from layout when it is false.
        helper.setGone(R.id.tv_school_adjustment, item.adjustmentFlag)
        helper.setGone(R.id.tv_school_advance_interview, item.earlyInterviewFlag)

        helper.getView<TextView>(R.id.tv_school_score_line).apply {
            // A null or empty value falls back to the "unknown" string. Otherwise the value is
            // formatted into the template string.
            text = if (item.scoreCategory.isNullOrEmpty()) context.getString(R.string.user_school_score_line_unknown)
            else context.getString(R.string.user_school_score_line, item.scoreCategory)
        }

        helper.getView<TextView>(R.id.tv_school_enrollment_num).apply {
            text = if (item.enrollment.isNullOrEmpty()) context.getString(R.string.user_school_enrollment_num_unknown)
            else context.getString(R.string.user_school_enrollment_num, item.enrollment)
        }

        helper.addOnClickListener(R.id.iv_enter_detail)
    }

}

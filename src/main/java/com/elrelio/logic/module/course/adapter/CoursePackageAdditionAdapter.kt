/*
 * Fills each row of a course package's additions list with the item's SKU name, a cover image with
 * 6dp rounded corners and a sale price tag.
 */
package com.elrelio.logic.module.course.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getDp
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.Addition

class CoursePackageAdditionAdapter(list: List<Addition>?) :
    BaseQuickAdapter<Addition, BaseViewHolder>(R.layout.item_course_package_addition, list) {
    override fun convert(helper: BaseViewHolder, item: Addition) {
        helper.setText(
            R.id.tv_course_name,
            item.skuName
        )
        helper.getView<ImageView>(R.id.card_course_img)
            .loadImageRoundedCorners(
                item.imgV51410,
                6.getDp(),
            )
        // The tag shows h5SalePriceName as it is; a null value leaves the tag empty.
        helper.getView<TextView>(R.id.tv_course_top_tag)
            .text = item.h5SalePriceName
    }
}

/*
 * Binds each CorrectingTeacher row with a circular avatar, the name, a price label whose currency
 * and unit parts get their own font sizes, and the remaining stock. A row counts as available only
 * when its sku stock is above zero. Otherwise the price and stock labels are disabled and the row
 * container stops being clickable. The check flag switches the row background and shows the check
 * icon.
 */
package com.elrelio.logic.module.question.adapter

import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CorrectingTeacher

class CorrectingTeacherAdapter(
    teachers: MutableList<CorrectingTeacher>
) : BaseQuickAdapter<CorrectingTeacher, BaseViewHolder>(R.layout.item_correcting_teacher, teachers) {

    override fun convert(helper: BaseViewHolder, item: CorrectingTeacher?) {
        item?.let { data ->
            ImageLoader.circle(helper.getView(R.id.iv_teacher_header), data.avatar)
            helper.setText(R.id.tv_teacher_name, data.name)
            data.sku?.let { sku ->
                helper.setText(
                    R.id.tv_correcting_price,
                    SpanUtils()
                        .append(mContext.getString(R.string.com_rmb))
                        .append(sku.salePriceName).append("/")
                        .setFontSize(mContext.resources.getDimension(R.dimen.textSizeCourseLabel).toInt())
                        .append(mContext.getString(R.string.com_piece))
                        .setFontSize(mContext.resources.getDimension(R.dimen.textSize15).toInt())
                        .create()
                )

                helper.setText(
                    R.id.tv_correcting_last,
                    String.format(mContext.getString(R.string.ques_correcting_last_temp), sku.stock)
                )
            } ?: run {
                helper.setText(R.id.tv_correcting_price, "")
                helper.setText(R.id.tv_correcting_last, "")
            }
            // A missing sku falls back to -1, so such rows are disabled just like rows with zero
            // stock.
            helper.setEnabled(R.id.tv_correcting_price,  (data.sku?.stock ?: -1) > 0)
            helper.setEnabled(R.id.tv_correcting_last,  (data.sku?.stock ?: -1) > 0)

            val parent = helper.getView<RelativeLayout>(R.id.ly_item_correcting)
            parent.isClickable = ((data.sku?.stock ?: -1) > 0)

            helper.setBackgroundRes(
                R.id.ly_item_correcting, if (data.check) {
                    R.drawable.shape_correcting_check_bg
                } else {
                    R.color.colorWhite
                }
            )

            // Here setGone shows the check icon when data.check is true and hides it otherwise.
            helper.setGone(R.id.iv_correcting_check, data.check)
        }
    }
}

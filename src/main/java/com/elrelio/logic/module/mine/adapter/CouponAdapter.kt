/*
 * Binds Coupon items into item_course_coupon cards showing a title, a validity period, a
 * description, a take or taken button, and a left-hand value panel whose content depends on the
 * coupon type. The value panel is sized from the card's own measurement on each bind. The button
 * forwards taps to the base adapter's child-click callback, and a more control toggles the
 * description in place without touching item data.
 */
package com.elrelio.logic.module.mine.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.CouponType
import com.elrelio.service_lib.api.bean.Coupon

class CouponAdapter(list: MutableList<Coupon>) :
        BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.item_course_coupon, list) {

    override fun convert(helper: BaseViewHolder, item: Coupon?) {
        item?.let {
            val view = helper.getView<RelativeLayout>(R.id.ly_coupon)
            // Measuring with 0, an UNSPECIFIED MeasureSpec, gives the card's wrap-content size
            // before layout; a card measuring 900 by 300 px gives the value panel 297 by 300.
            view.measure(0, 0)
            helper.getView<TextView>(R.id.tv_coupon_discount).width = (view.measuredWidth * 0.33).toInt()
            helper.getView<TextView>(R.id.tv_coupon_discount).height = view.measuredHeight

            helper.setText(R.id.tv_coupon_title, item.couponName)
            // Both timestamps are parsed as yyyy-MM-dd HH:mm:ss, reformatted as yyyy.MM.dd, joined
            // with a hyphen and inserted into the com_period_temp format string.
            val periodTemp = mContext.getString(R.string.com_period_temp).format("${CommonUtils.formatDate(item.startTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")}-${CommonUtils.formatDate(item.endTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")}")
            helper.setText(R.id.tv_coupon_period, periodTemp)
            helper.setText(R.id.tv_coupon_note, item.description)
            helper.setGone(R.id.tv_coupon_note, false)
            helper.getView<TextView>(R.id.tv_coupon_more).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_arrow_down, 0)
            // takeStatus picks both the button background and its label, so a taken coupon gets
            // the gray shape and the mine_coupon_taken text.
            if (item.takeStatus) {
                helper.setBackgroundRes(R.id.cb_coupon_select, R.drawable.shape_round_corner_gray_positive)
            } else {
                helper.setBackgroundRes(R.id.cb_coupon_select, R.drawable.shape_round_fill_red)
            }
            helper.setText(R.id.cb_coupon_select, if (item.takeStatus) mContext.resources.getString(R.string.mine_coupon_taken)
            else mContext.resources.getString(R.string.mine_coupon_not_take))
                    .addOnClickListener(R.id.cb_coupon_select)

            // The toggle reads the note's current visibility rather than a stored flag: a visible
            // note is hidden and gets the down arrow, and otherwise the note is shown with the up
            // arrow.
            helper.getView<TextView>(R.id.tv_coupon_more).click {
                if (helper.getView<TextView>(R.id.tv_coupon_note).visibility == View.VISIBLE) {
                    helper.getView<TextView>(R.id.tv_coupon_more).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_arrow_down, 0)
                    helper.setGone(R.id.tv_coupon_note, false)
                } else {
                    helper.getView<TextView>(R.id.tv_coupon_more).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_arrow_up, 0)
                    helper.setGone(R.id.tv_coupon_note, true)
                }
            }

            // Coupon types other than Cash and Discount leave the value panel's text unset in this
            // bind.
            when (item.couponType) {
                CouponType.Cash.type -> {
                    // Cash panels put the com_rmb label and amountName in bold, then condition on
                    // a second line in the money color; a null amount or condition prints as
                    // empty.
                    helper.setText(R.id.tv_coupon_discount, SpanUtils()
                            .append(mContext.getString(R.string.com_rmb))
                            .setFontSize(mContext.resources.getDimension(R.dimen.textSizeMiddle).toInt())
                            .setBold()
                            .append("${item.amountName ?: ""}")
                            .setBold()
                            .setFontSize(mContext.resources.getDimension(R.dimen.textSizeCoupon1).toInt())
                            .append("\n")
                            .append(item.condition ?: "")
                            .setFontSize(mContext.resources.getDimension(R.dimen.textSize13).toInt())
                            .setForegroundColor(ContextCompat.getColor(mContext, R.color.colorMineOrderMoney)).create()
                    )
                }
                CouponType.Discount.type -> {
                    // The stored discount is divided by 10, so 85 shows as 8.5 and 80 as 8.0,
                    // followed by the com_zhe string.
                    helper.setText(R.id.tv_coupon_discount, SpanUtils()
                            .append("${item.discount.toDouble() / 10}")
                            .setFontSize(mContext.resources.getDimension(R.dimen.textSizeCoupon).toInt())
                            .setBold()
                            .append(mContext.getString(R.string.com_zhe))
                            .setFontSize(mContext.resources.getDimension(R.dimen.textSizeMiddle).toInt())
                            .create()
                    )
                }
                else -> {}
            }
        }
    }
}

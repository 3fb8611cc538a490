/*
 * Binds Coupon items into item_course_favorable cards with the same layout logic as the coupon
 * list. Type, amount, condition, discount and description come from the nested coupon object,
 * while title, period and takeStatus come from the outer item. The value panel is sized from the
 * card's measurement on each bind. The take button forwards taps to the base adapter's child-click
 * callback, and the more control toggles the description locally.
 */
package com.elrelio.logic.module.mine.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.color
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.CouponType
import com.elrelio.service_lib.api.bean.Coupon

class CourseFavorableAdapter(list: MutableList<Coupon>?) :
        BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.item_course_favorable, list) {

    override fun convert(helper: BaseViewHolder, item: Coupon?) {
        item?.let {
            val view = helper.getView<RelativeLayout>(R.id.ly_coupon)
            // An UNSPECIFIED measure gives the card's wrap-content size; the value panel takes 33
            // percent of that width, truncated to an int, and its full height.
            view.measure(0, 0)
            helper.getView<TextView>(R.id.tv_coupon_discount).width = (view.measuredWidth * 0.33).toInt()
            helper.getView<TextView>(R.id.tv_coupon_discount).height = view.measuredHeight


            helper.setText(R.id.tv_coupon_title, item.couponName)
            // Start and end times are reformatted from yyyy-MM-dd HH:mm:ss to yyyy.MM.dd and
            // joined with a hyphen for the com_period_temp string.
            val periodTemp = mContext.getString(R.string.com_period_temp).format("${CommonUtils.formatDate(item.startTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")}-${CommonUtils.formatDate(item.endTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")}")
            helper.setText(R.id.tv_coupon_period, periodTemp)
            helper.setText(R.id.tv_coupon_note, item.coupon?.description)
            helper.setGone(R.id.tv_coupon_note, false)
            helper.getView<TextView>(R.id.tv_coupon_more).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_arrow_down_1, 0)
            // A taken coupon gets the red outline, money-colored text and the mine_coupon_taken1
            // label; an untaken one gets the filled red shape, white text and
            // mine_coupon_not_take1.
            if (item.takeStatus) {
                helper.setBackgroundRes(R.id.cb_coupon_select, R.drawable.shape_round_stock_red)
                helper.setTextColor(R.id.cb_coupon_select, color(mContext, R.color.colorMineOrderMoney))
            } else {
                helper.setBackgroundRes(R.id.cb_coupon_select, R.drawable.shape_round_fill_red)
                helper.setTextColor(R.id.cb_coupon_select, color(mContext, R.color.colorWhite))
            }
            helper.setText(R.id.cb_coupon_select, if (item.takeStatus) mContext.resources.getString(R.string.mine_coupon_taken1)
            else mContext.resources.getString(R.string.mine_coupon_not_take1))
                    .addOnClickListener(R.id.cb_coupon_select)
            // Tapping flips the note based on its current visibility and swaps the arrow icon to
            // match; this state lives only in the views.
            helper.getView<TextView>(R.id.tv_coupon_more).click {
                if (helper.getView<TextView>(R.id.tv_coupon_note).visibility == View.VISIBLE) {
                    helper.getView<TextView>(R.id.tv_coupon_more).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_arrow_down_1, 0)
                    helper.setGone(R.id.tv_coupon_note, false)
                } else {
                    helper.getView<TextView>(R.id.tv_coupon_more).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_arrow_up_1, 0)
                    helper.setGone(R.id.tv_coupon_note, true)
                }
            }

            // A null nested coupon makes the subject null, so neither branch runs and the value
            // panel's text is not set.
            when (item.coupon?.couponType) {
                CouponType.Cash.type -> {
                    // A null amountName or condition is shown as an empty string; the condition
                    // sits on a second line in the money color.
                    helper.setText(R.id.tv_coupon_discount, SpanUtils()
                            .append(mContext.getString(R.string.com_rmb))
                            .setFontSize(mContext.resources.getDimension(R.dimen.textSizeMiddle).toInt())
                            .setBold()
                            .append("${item.coupon?.amountName ?: ""}")
                            .setBold()
                            .setFontSize(mContext.resources.getDimension(R.dimen.textSizeCoupon1).toInt())
                            .append("\n")
                            .append(item.coupon?.condition ?: "")
                            .setFontSize(mContext.resources.getDimension(R.dimen.textSize13).toInt())
                            .setForegroundColor(ContextCompat.getColor(mContext, R.color.colorMineOrderMoney)).create()
                    )
                }
                CouponType.Discount.type -> {
                    helper.setText(R.id.tv_coupon_discount, SpanUtils()
                            .append("${(item.coupon?.discount?.toDouble() ?: 0.0) / 10}")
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

/*
 * Renders a user's coupons as list rows, with two codes on each UserCoupon deciding how the row
 * looks. The coupon type decides how the discount column text is built, and the use status decides
 * backgrounds, colors and the state of the use button. convert runs for every bound row, and
 * holders are recycled, so each status branch rewrites the views it styles. Only the Useful state
 * registers a child click on the use button, so the owning screen's child-click listener receives
 * those taps. The description toggle keeps no state beyond the note view's own visibility.
 */
package com.elrelio.logic.module.mine.adapter

import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.getFontType
import com.elneren.common.util.CommonUtils
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.click
import com.elneren.common.util.getColor
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.constracts.CouponType
import com.elrelio.logic.module.mine.constracts.UseState
import com.elrelio.service_lib.api.bean.UserCoupon

/**
 * Passes the initial list, which may be null, straight to the base adapter, which inflates
 * item_mine_coupon for every row.
 */
class MineCouponAdapter(list: MutableList<UserCoupon>?) :
    BaseQuickAdapter<UserCoupon, BaseViewHolder>(
    R.layout.item_mine_coupon,
    list
) {

    override fun convert(helper: BaseViewHolder, item: UserCoupon?) {
        item?.let {
            val view = helper.getView<RelativeLayout>(R.id.ly_coupon)
            // measure(0, 0) passes UNSPECIFIED specs, so measuredWidth is the container's desired
            // width before layout. The discount column is then fixed at 30% of that width, so 1000
            // px gives 300 px.
            view.measure(0, 0)
            helper.getView<TextView>(R.id.tv_coupon_discount).width = (view.measuredWidth * 0.3).toInt()

            helper.setText(R.id.tv_coupon_title, item.coupon.couponName)
            helper.setText(R.id.tv_coupon_note, item.coupon.description)
            helper.setGone(R.id.tv_coupon_note, false)
            helper.getView<TextView>(R.id.tv_coupon_more)
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_arrow_down, 0)
            // Both timestamps are reformatted from the "yyyy-MM-dd HH:mm:ss" pattern to
            // "yyyy.MM.dd", joined with a hyphen and inserted into the com_period_temp template.
            helper.setText(
                R.id.tv_coupon_period,
                String.format(
                    mContext.getString(R.string.com_period_temp),
                    "${CommonUtils.formatDate(item.startTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")}-${
                        CommonUtils.formatDate(item.endTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")
                    }"
                )
            )

            helper.getView<TextView>(R.id.tv_coupon_more).click {
                // The note's current visibility is the toggle state: a visible note is hidden and
                // the arrow points down, and a hidden note is shown and the arrow points up.
                // setGone(id, false) makes a view GONE and setGone(id, true) makes it VISIBLE.
                if (helper.getView<TextView>(R.id.tv_coupon_note).isVisible) {
                    helper.getView<TextView>(R.id.tv_coupon_more)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_arrow_down, 0)
                    helper.setGone(R.id.tv_coupon_note, false)
                } else {
                    helper.getView<TextView>(R.id.tv_coupon_more)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_arrow_up, 0)
                    helper.setGone(R.id.tv_coupon_note, true)
                }
            }

            // Type codes other than Cash and Discount leave the discount text as the recycled
            // holder had it.
            when (item.coupon.couponType) {
                // Builds three styled segments: the com_rmb string, then the amountName in the
                // large font file, then after a line break the condition. The condition is tinted
                // the money color only while the coupon is Useful, and a null amountName or
                // condition becomes empty text.
                CouponType.Cash.type -> {
                    helper.setText(R.id.tv_coupon_discount,
                        SpanUtils()
                            .append(mContext.getString(R.string.com_rmb))
                            .setFontSize(mContext.resources.getDimension(R.dimen.textSizeMiddle).toInt())
                            .setBold()
                            .append(item.coupon.amountName ?: "")
                            .setFontSize(mContext.resources.getDimension(R.dimen.textSizeCoupon1).toInt())
                            .setTypeface(getFontType(mContext, "D-DIN-PRO-800-ExtraBold.otf"))
                            .appendLine()
                            .append(item.coupon.condition ?: "")
                            .setFontSize(mContext.resources.getDimension(R.dimen.textSize13).toInt())
                            .setForegroundColor(
                                ContextCompat.getColor(
                                    mContext,
                                    if (item.useStatus == UseState.Useful.state) R.color.mba_money_color else R.color.mba_prompt_text_color
                                )
                            )
                            .create()
                    )
                }
                CouponType.Discount.type -> {
                    // discount is divided by 10 before display, so a stored 85 renders as "8.5"
                    // followed by the com_zhe string.
                    helper.setText(R.id.tv_coupon_discount,
                        SpanUtils()
                            .append((item.coupon.discount.toDouble() / 10).toString())
                            .setFontSize(mContext.resources.getDimension(R.dimen.textSizeCoupon).toInt())
                            .setTypeface(getFontType(mContext, "D-DIN-PRO-800-ExtraBold.otf"))
                            .append(mContext.getString(R.string.com_zhe))
                            .setFontSize(mContext.resources.getDimension(R.dimen.textSizeMiddle).toInt())
                            .create()
                    )
                }
            }

            when (item.useStatus) {
                // A coupon that can't be used yet takes the grey backgrounds and colors, and its use
                // button is hidden.
                UseState.NotReady.state -> {
                    helper.setBackgroundRes(R.id.fl_coupon_discount, R.drawable.bg_mine_coupon_discount_non_active)
                    helper.setBackgroundRes(R.id.ly_coupon, R.drawable.shape_mine_coupon_non_active_storke)
                    helper.setBackgroundRes(R.id.tv_coupon_note, R.drawable.shape_mine_coupon_note_non_active_storke)
                    helper.setTextColor(R.id.tv_coupon_discount, ContextCompat.getColor(mContext, R.color.mba_three_text_color))
                    helper.setTextColor(R.id.tv_coupon_title, ContextCompat.getColor(mContext, R.color.mba_primary_text_color))
                    helper.setTextColor(R.id.tv_coupon_period, ContextCompat.getColor(mContext, R.color.mba_three_text_color))
                    helper.setGone(R.id.tv_coupon_use, false)
                }
                UseState.Useful.state -> {
                    helper.setBackgroundRes(R.id.fl_coupon_discount, R.drawable.bg_mine_coupon_discount_active)
                    helper.setBackgroundRes(R.id.ly_coupon, R.drawable.shape_mine_coupon_active_storke)
                    helper.setBackgroundRes(R.id.tv_coupon_note, R.drawable.shape_mine_coupon_note_active_storke)
                    helper.setBackgroundRes(R.id.tv_coupon_use, R.drawable.shape_round_fill_red)
                    helper.setText(R.id.tv_coupon_use, mContext.getString(R.string.com_use_now))
                    // The use button shows only when the coupon has a non-empty relaUrl.
                    helper.setGone(R.id.tv_coupon_use, item.coupon.relaUrl.isNotEmpty())
                    helper.addOnClickListener(R.id.tv_coupon_use)

                    helper.setTextColor(R.id.tv_coupon_discount, ContextCompat.getColor(mContext, R.color.mba_money_color))
                    helper.setTextColor(R.id.tv_coupon_title, ContextCompat.getColor(mContext, R.color.mba_primary_text_color))
                    helper.setTextColor(R.id.tv_coupon_use, getColor(R.color.colorWhite))
                    helper.setTextColor(R.id.tv_coupon_period, ContextCompat.getColor(mContext, R.color.mba_three_text_color))
                }
                // Expired and Used share the grey styling. The nested when below only picks the
                // button label, so it never sees another status.
                UseState.Expired.state,
                UseState.Used.state -> {
                    helper.setBackgroundRes(R.id.fl_coupon_discount, R.drawable.bg_mine_coupon_discount_non_active)
                    helper.setBackgroundRes(R.id.ly_coupon, R.drawable.shape_mine_coupon_non_active_storke)
                    helper.setBackgroundRes(R.id.tv_coupon_note, R.drawable.shape_mine_coupon_note_non_active_storke)

                    helper.setTextColor(R.id.tv_coupon_discount, ContextCompat.getColor(mContext, R.color.mba_three_text_color))
                    helper.setTextColor(R.id.tv_coupon_title, ContextCompat.getColor(mContext, R.color.mba_primary_text_color))
                    helper.setTextColor(R.id.tv_coupon_period, ContextCompat.getColor(mContext, R.color.mba_three_text_color))
                    helper.setBackgroundRes(R.id.tv_coupon_use, R.color.colorWhite)
                    helper.setTextColor(R.id.tv_coupon_use, getColor(R.color.mba_three_text_color))
                    helper.setGone(R.id.tv_coupon_use, true)
                    helper.getView<TextView>(R.id.tv_coupon_use).setOnClickListener(null)

                    when (item.useStatus) {
                        UseState.Expired.state -> {
                            helper.setText(R.id.tv_coupon_use, mContext.getString(R.string.com_use_expired))
                        }
                        UseState.Used.state -> {
                            helper.setText(R.id.tv_coupon_use, mContext.getString(R.string.com_use_used))
                        }
                        else -> {}
                    }
                }
                else -> {}
            }
        }
    }

}

/*
 * Shows a user's coupons for an order as a list. Each row has a discount badge, a title, a
 * validity period, a note that can be expanded, and a selection checkbox. While binding a row,
 * convert measures the coupon container first so it can size the badge. It then fills in text from
 * the UserCoupon and picks the styling from useStatus.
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
import com.elrelio.logic.module.mine.constracts.UseState
import com.elrelio.service_lib.api.bean.UserCoupon

/**
 * Binds UserCoupon items to item_order_coupon rows. The list passed in becomes the adapter's
 * backing data.
 */
class OrderCouponAdapter(list: List<UserCoupon>?) :
    BaseQuickAdapter<UserCoupon, BaseViewHolder>(R.layout.item_order_coupon, list) {

    /**
     * A null item leaves the recycled row exactly as its last binding set it.
     */
    override fun convert(helper: BaseViewHolder, item: UserCoupon?) {
        item?.also {
            //测量优惠券布局，折扣区域取其宽度的0.33、高度与其一致
            val rlCoupon = helper.getView<RelativeLayout>(R.id.ly_coupon)
            // Both specs are UNSPECIFIED with size 0, so the container measures to the natural
            // size of its content instead of to a size its parent imposes.
            val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            rlCoupon.measure(w, h)
            // The badge width is truncated to 33% of the measured width. For example, a container
            // measured at 300px gives a 99px badge, and the badge height matches the container's
            // height.
            helper.getView<TextView>(R.id.tv_coupon_discount).width =
                (rlCoupon.measuredWidth * 0.33).toInt()
            helper.getView<TextView>(R.id.tv_coupon_discount).height = rlCoupon.measuredHeight

            helper.setText(R.id.tv_coupon_title, it.coupon.couponName)
            // Both dates are parsed as "yyyy-MM-dd HH:mm:ss", reformatted to "yyyy.MM.dd" and
            // joined with "-". For example, 2023-01-05 10:00:00 and 2023-02-05 10:00:00 become
            // "2023.01.05-2023.02.05", which is then placed into the com_period_temp template.
            val period = String.format(
                mContext.getString(R.string.com_period_temp), CommonUtils.formatDate(
                    it.startTime,
                    "yyyy-MM-dd HH:mm:ss",
                    "yyyy.MM.dd"
                ) + "-" + CommonUtils.formatDate(
                    it.endTime,
                    "yyyy-MM-dd HH:mm:ss",
                    "yyyy.MM.dd"
                )
            )
            helper.setText(R.id.tv_coupon_period, period)
            helper.setText(R.id.tv_coupon_note, it.coupon.description)
            helper.setGone(R.id.tv_coupon_note, false)
            helper.getView<TextView>(R.id.tv_coupon_more)
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_arrow_down, 0)
            // The checkbox mirrors the item's check flag on every bind, so a recycled row cannot
            // keep another coupon's selection.
            helper.setChecked(R.id.cb_coupon_select, it.check)


            // Each tap flips the note between shown and hidden. It decides which way to go from
            // the note's current visibility, not from any stored state.
            helper.getView<TextView>(R.id.tv_coupon_more).click {
                if (helper.getView<TextView>(R.id.tv_coupon_note).visibility == View.VISIBLE) {
                    helper.getView<TextView>(R.id.tv_coupon_more)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ic_circle_arrow_down
                            , 0
                        )
                    // setGone with false sets the note to GONE and shows the down arrow. The else
                    // branch makes it VISIBLE and shows the up arrow.
                    helper.setGone(R.id.tv_coupon_note, false)
                } else {
                    helper.getView<TextView>(R.id.tv_coupon_more)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ic_circle_arrow_up
                            , 0
                        )
                    helper.setGone(R.id.tv_coupon_note, true)
                }
            }
            // The badge text is built whatever the use status, so a recycled row never keeps another
            // coupon's amount, but only when couponType matches Cash or Discount. Any other type
            // leaves the badge text unchanged. For cash coupons, the currency sign, the bold amount,
            // a line break and the condition each get their own font size. The condition is also
            // coloured. A null amountName or condition appends an empty string.
            if (it.coupon.couponType == CouponType.Cash.type) {
                helper.setText(R.id.tv_coupon_discount, SpanUtils()
                    .append(mContext.getString(R.string.com_rmb))
                    .setFontSize(mContext.resources.getDimension(R.dimen.textSizeMiddle).toInt()).setBold()
                    .append(it.coupon.amountName?:"").setBold()
                    .setFontSize(mContext.resources.getDimension(R.dimen.textSizeCoupon1).toInt())
                    .append("\n")
                    .append(it.coupon.condition?:"")
                    .setFontSize(mContext.resources.getDimension(R.dimen.textSize13).toInt())
                    .setForegroundColor(ContextCompat.getColor(mContext,R.color.colorMineOrderMoney))
                    .create())
            } else if (it.coupon.couponType == CouponType.Discount.type)  {
                // The stored discount is divided by 10. For example, 85 shows as "8.5",
                // followed by the com_zhe string.
                helper.setText(R.id.tv_coupon_discount, SpanUtils()
                    .append((it.coupon.discount.toDouble() / 10).toString())
                    .setFontSize(mContext.resources.getDimension(R.dimen.textSizeCoupon).toInt()).setBold()
                    .append(mContext.getString(R.string.com_zhe))
                    .setFontSize(mContext.resources.getDimension(R.dimen.textSizeMiddle).toInt())
                    .create())
            }
            //设置优惠券使用状态

            when (it.useStatus) {
                // The layout's background and a dark title are set again, since a recycled row may
                // still carry an expired or used coupon's disabled look.
                UseState.Useful.state -> {
                    helper.setBackgroundRes(R.id.ly_coupon, R.drawable.shape_image_placeholder)
                    helper.setTextColor(R.id.tv_coupon_title, ContextCompat.getColor(mContext, R.color.mba_primary_text_color))

                }
                // Expired and used coupons share the disabled background, the badge colour and a
                // lighter title colour.
                UseState.Expired.state, UseState.Used.state -> {

                    helper.setBackgroundRes(R.id.ly_coupon,R.drawable.bg_course_coupon_disable)
                    helper.setTextColor(R.id.tv_coupon_discount,ContextCompat.getColor(mContext,R.color.colorMineOrderMoney))
                    helper.setTextColor(R.id.tv_coupon_title,ContextCompat.getColor(mContext,R.color.colorLabelGrayLight))

                    helper.setBackgroundRes(R.id.ly_coupon,R.drawable.bg_course_coupon_disable)
                    when (it.useStatus) {
                        UseState.Expired.state -> {
                        }
                        UseState.Used.state -> {
                        }
                    }
                }
            }
        }
    }
}

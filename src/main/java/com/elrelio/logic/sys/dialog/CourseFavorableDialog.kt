/*
 * Builds a bottom-anchored AnyLayer dialog that breaks a course price into order discount, selling
 * price, course-credit deduction and coupon deduction. Below these rows sits a list driven by the
 * caller's adapter. All view binding happens in one doBindData block, which reads the estimate
 * bean and the adapters captured from the outer function. A checkbox switches the credit SKU list
 * between expanded and collapsed. Every price row uses createSpanText to stack a small label over
 * a bold yen amount.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.getSp
import com.elneren.common.ext.gone
import com.elneren.common.ext.setHeight
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.adapter.CourseFavorableAdapter
import com.elrelio.service_lib.api.bean.CourseEstimateBean

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.dialog.DialogLayer
import per.goweii.anylayer.ext.AnimatorStyle
import per.goweii.anylayer.ext.SimpleAnimatorCreator
import per.goweii.anylayer.ktx.doBindData
import per.goweii.anylayer.ktx.doOnClickToDismiss
import per.goweii.anylayer.ktx.setContentView
import per.goweii.anylayer.ktx.setGravity

/**
 * 展示更多优惠弹窗
 */
fun Context.courseFavorableDialog(
    courseEstimateBean: CourseEstimateBean?,
    courseFavorableAdapter: CourseFavorableAdapter?
): DialogLayer {
    // A null bean and an empty list are treated the same below, and both hide the credit rows. The
    // sub-adapter declared next is captured by the checkbox listener. It stays null when there are
    // no credit SKUs, so toggling the checkbox then changes only its text.
    val rebuyDeductSkuList = courseEstimateBean?.rebuyDeductSkuList
    //课程抵扣积分
    var courseFavorableSubAdapter: OrderSubSkuAdapter? = null
    return AnyLayer.dialog(this)
        .setContentView(R.layout.dialog_course_favorable)
        .setGravity(Gravity.BOTTOM)
        .backgroundDimDefault()
        .contentAnimator(SimpleAnimatorCreator(AnimatorStyle.BOTTOM))
        .doOnClickToDismiss(com.misalix.router.R.id.iv_close)
        .doBindData {
            // itemCount is read through a safe call. A null adapter gives null != 0, which keeps
            // the coupon section visible; only an adapter that reports zero items hides it.
            contentView?.findViewById<LinearLayout>(R.id.ll_coupon)?.visible(courseFavorableAdapter?.itemCount != 0)

            // These three views are hidden together whenever there is no credit SKU.
            contentView?.findViewById<TextView>(R.id.tv_course_credits_price_calc)
                ?.gone(rebuyDeductSkuList.isNullOrEmpty())//前面的￥
            contentView?.findViewById<TextView>(R.id.tv_course_credits_price)
                ?.gone(rebuyDeductSkuList.isNullOrEmpty())//课程抵扣金额
            contentView?.findViewById<LinearLayout>(R.id.ll_course_credits)
                ?.gone(rebuyDeductSkuList.isNullOrEmpty())//整个课程抵扣积分
            if (!rebuyDeductSkuList.isNullOrEmpty()) {
                // The expand toggle appears only with more than two SKUs: three SKUs show it, two
                // do not.
                contentView?.findViewById<CheckBox>(R.id.cb_expanded)
                    ?.visible(rebuyDeductSkuList.size > 2)
                contentView?.findViewById<RecyclerView>(R.id.rv_sku_list)?.apply {
                    // The adapter is stored in the captured variable so the checkbox listener can
                    // reach it.
                    courseFavorableSubAdapter = OrderSubSkuAdapter(rebuyDeductSkuList)
                    layoutManager = LinearLayoutManager(this@courseFavorableDialog)
                    adapter = courseFavorableSubAdapter
                }
            }
            // The listener is attached even when the checkbox was never made visible.
            contentView?.findViewById<CheckBox>(R.id.cb_expanded)
                ?.setOnCheckedChangeListener { buttonView, isChecked ->
                    buttonView.text = if (isChecked) {
                        getString(R.string.com_pack_up)
                    } else {
                        getString(R.string.com_expanded)
                    }
                    courseFavorableSubAdapter?.expanded = isChecked
                }
            contentView?.findViewById<LinearLayout>(R.id.ll_compute_price)
                ?.apply {
                    // The rounded, outlined and filled background is built in code rather than
                    // taken from the layout.
                    background = ShapeBuilder().apply {
                        corner(12f)
                        stroke(
                            "#F8EDDF",
                            1f
                        )
                        solid("#FFFAF6")
                    }.build()
                }
            //下单优惠
            contentView?.findViewById<TextView>(R.id.tv_preferential_price)?.text =
                createSpanText(
                    getString(R.string.com_preferential_price_title),
                    courseEstimateBean?.actualAmountName,
                    color(R.color.mba_money_color)
                )
            //售价
            contentView?.findViewById<TextView>(R.id.tv_original_price)?.text = createSpanText(
                getString(R.string.com_sell_price),
                courseEstimateBean?.totalAmountName,
                Color.parseColor("#979797"),
                Color.parseColor("#574C42")
            )
            //课程抵扣
            contentView?.findViewById<TextView>(R.id.tv_course_credits_price)?.text =
                createSpanText(
                    getString(R.string.study_course_credits),
                    courseEstimateBean?.rebuyDeductAmountName,
                    Color.parseColor("#979797"),
                    Color.parseColor("#574C42")
                )
            //优惠卷前面的￥隐藏
            contentView?.findViewById<TextView>(R.id.tv_coupon_price_calc)
                ?.visible(courseEstimateBean?.couponDeductAmount != 0 || courseEstimateBean == null)
            //优惠卷抵扣
            contentView?.findViewById<TextView>(R.id.tv_coupon_price)
                ?.visible(courseEstimateBean?.couponDeductAmount != 0 || courseEstimateBean == null)
            // The coupon text is always filled. The coupon views above, including the yen prefix,
            // were shown unless the bean reports a coupon deduction of exactly 0.
            contentView?.findViewById<TextView>(R.id.tv_coupon_price)?.text = createSpanText(
                getString(R.string.com_coupon),
                courseEstimateBean?.couponDeductAmountName,
                Color.parseColor("#979797"),
                Color.parseColor("#574C42")
            )

            // After this list is bound, the content view is set to 75% of the screen height; a
            // 2400 px screen, for example, gives 1800.
            contentView?.findViewById<RecyclerView>(R.id.rv_dialog)?.apply {
                layoutManager = LinearLayoutManager(this@courseFavorableDialog)
                adapter = courseFavorableAdapter
            }
            //设置dialog对应的高度值
            contentView?.setHeight((ScreenUtils.getScreenHeight() * 0.75).toInt())
        }
}

/**
 * Builds two lines with SpanUtils, where each style call applies to the segment appended just
 * before it. The first line is the tip in tipColor at 12sp. The second is "¥" plus the price, both
 * bold in priceColor, and the price also gets the bundled font. A null tip or price becomes empty
 * text, and priceColor defaults to tipColor.
 */
private fun Context.createSpanText(
    tip: String?,
    price: String?,
    tipColor: Int,
    priceColor: Int = tipColor
): CharSequence = SpanUtils().append(tip ?: "")
    .setForegroundColor(tipColor)
    .setFontSize(getSp(12))
    .append("\n").append("¥")
    .setForegroundColor(priceColor).setBold()
    .append(price ?: "")
    .setForegroundColor(priceColor).setBold()
    .setTypeface(
        getFontType("D-DIN-PRO-800-ExtraBold.otf")
    ).create()

/**
 * The form that passes the context as the first argument.
 */
@JvmName("courseFavorableDialogOf")
fun courseFavorableDialog(
    context: Context,
    courseEstimateBean: CourseEstimateBean?,
    courseFavorableAdapter: CourseFavorableAdapter?
): DialogLayer = context.courseFavorableDialog(courseEstimateBean, courseFavorableAdapter)

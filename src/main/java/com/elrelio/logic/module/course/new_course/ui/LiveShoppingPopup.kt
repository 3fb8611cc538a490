/*
 * Shows a small product card over a live stream. The constructor picks a landscape or portrait
 * layout and anchor, grabs the card's views once the layer inflates, and sets zoom-fade
 * animations. Callers fill the card through updateData, which returns the popup so a show call can
 * be chained. Tapping the buy button or the card runs onBuy. Each show starts a five-second
 * countdown that dismisses the card, and the timing flag marks that window so isShowing reports
 * true while it runs.
 */
package com.elrelio.logic.module.course.new_course.ui

import android.animation.Animator
import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.elneren.common.ext.gone
import com.elneren.common.ext.isLandscape
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.setBuyCount
import com.elrelio.logic.sys.im.MsgBody

import per.goweii.anylayer.Layer
import per.goweii.anylayer.popup.PopupLayer
import per.goweii.anylayer.utils.AnimatorHelper

/**
 *     desc   : 弹窗购物弹窗
 */

class LiveShoppingPopup(context: Context, private val onBuy : () -> Unit) : PopupLayer(context) {
    /**
     * These view references stay null until bindData runs on inflation, so updateData's safe calls
     * do nothing before then.
     */
    private var iv_shopping_cover: ImageView? = null
    private var tv_purchased_count: TextView? = null
    private var tv_price: TextView? = null
    private var tv_pintuan_price: TextView? = null
    private var tv_reduce_time_price: TextView? = null
    private var tv_shopping_title: TextView? = null
    private var tv_shopping_description: TextView? = null
    private var btn_buy: TextView? = null
    private var rl_pintuan_price: RelativeLayout? = null
    private var rl_reduce_time_price: LinearLayout? = null
    /**
     * Set to true when the countdown starts on show and back to false when it finishes, and read
     * by isShowing.
     */
    private var timing = false;
    /**
     * Fires once after 5000 ms. The 1000 ms tick is empty, so only onFinish has any effect.
     */
    private val onDownTimer = object : CountDownTimer(5000, 1000){
        //倒计时结束时调用
        override fun onFinish() {
            timing =false
            dismiss()
        }

        //每隔countDownInterval毫秒调用一次
        override fun onTick(millisUntilFinished: Long) {}
    }
    init {
        // Orientation is read once at construction, so the layout and anchor stay fixed even if
        // the device rotates later.
        if (context.isLandscape()) {
            setLandPosition()
        } else {
            setPortPosition()
        }
        // Outside taps and the back key never close the card, and outside touches pass through to
        // the screen beneath. The card closes only through the countdown or release.
        cancelableOnTouchOutside(false)
        cancelableOnClickKeyBack(false)
        outsideInterceptTouchEvent(false)
        backgroundAlign(false)
        bindData {
            iv_shopping_cover = it.requireView(R.id.iv_shopping_cover)
            tv_purchased_count = it.requireView(R.id.tv_purchased_count)
            tv_shopping_title = it.requireView(R.id.tv_shopping_title)
            tv_price = it.requireView(R.id.tv_price)
            tv_pintuan_price = it.requireView(R.id.tv_pintuan_price)
            rl_pintuan_price = it.requireView(R.id.rl_pintuan_price)
            rl_reduce_time_price = it.requireView(R.id.rl_reduce_time_price)
            tv_reduce_time_price = it.requireView(R.id.tv_reduce_time_price)
            // The button and description use getView, so a layout without them yields null. The
            // views fetched with requireView must exist in both layouts.
            btn_buy = it.getView<TextView>(R.id.btn_buy)?.apply { setOnClickListener { onBuy() } }
            tv_shopping_description = it.getView(R.id.tv_shopping_description)
            // The whole card is clickable as well, so onBuy can run from either the button or the
            // card.
            getView<RelativeLayout>(R.id.popup_content)?.setOnClickListener {
                onBuy()
            }
        }
        contentAnimator(object : AnimatorCreator{
            override fun createInAnimator(target: View): Animator {
                // The content grows in from 92% scale and zero alpha, and shrinks back the same
                // way on dismiss.
                return AnimatorHelper.createZoomAlphaInAnim(target, 0.92F, 0.0F)
            }
            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createZoomAlphaOutAnim(target, 0.92F, 0.0F)
            }
        })
        onVisibleChangeListener(object : OnVisibleChangeListener {
            override fun onShow(layer: Layer) {
                // Starting on every show restarts the full five seconds.
                onDownTimer.start()
                timing = true
            }

            override fun onDismiss(layer: Layer) {
            }
        })
    }
    private fun setLandPosition(){
        contentView(R.layout.layout_live_shopping_popup_land)
        // In landscape the card sits left of the anchor at the parent's bottom, moved 60dp up and
        // 10dp left.
        horizontal(Align.Horizontal.TO_LEFT)
        vertical(Align.Vertical.ALIGN_PARENT_BOTTOM)
        offsetYdp(-60f)
        offsetXdp(-10f)
    }

    private fun setPortPosition(){
        contentView(R.layout.layout_live_shopping_popup)
        // In portrait the card sits above the anchor, flush with the parent's right edge.
        horizontal(Align.Horizontal.ALIGN_PARENT_RIGHT)
        vertical(Align.Vertical.ABOVE)
        offsetYdp(-12f)
        offsetXdp(-20f)
    }

    fun updateData(data: MsgBody.LiveShoppingContent) : LiveShoppingPopup{
        iv_shopping_cover?.loadImage(data.img)
        tv_purchased_count?.setBuyCount(data.salePrice, data.saleNumName)
        tv_shopping_title?.text = data.title
        tv_shopping_description?.text = data.subtitle
        // The reduce value is divided by 100, so 1990 shows as "19.9", and null leaves the text
        // empty.
        tv_reduce_time_price?.text = data.priceReduce?.let { (it.toInt()/100F).toString() } ?: ""
        btn_buy?.apply {
            // A positive price shows the buy label, while zero or below shows the apply-to-get
            // label.
            if (data.salePrice > 0){
                text = context.getString(R.string.live_shopping_buy)
            }else {
                text = context.getString(R.string.live_shopping_apply_get)
            }
        }
        // There are three modes: group-buy hides the price and button and shows the group price,
        // reduce-time shows the reduced-price row and hides the description, and the plain mode
        // shows price and description. Each branch sets the visibility of every view it uses,
        // since the same popup is refilled.
        if (data.isPintuan()){
            tv_price?.gone()
            btn_buy?.gone()
            rl_reduce_time_price?.gone()
            rl_pintuan_price?.visible()
            tv_shopping_description?.visible()
            tv_pintuan_price?.text = data.salePriceName
        }else if (data.isReduceTime()) {
            tv_shopping_description?.gone()
            rl_pintuan_price?.gone()
            rl_reduce_time_price?.visible()
            btn_buy?.visible()
            tv_price?.let {
                it.visible()
                if (data.salePrice > 0){
                    // The currency sign is drawn at 10sp, followed by the price name at 14sp.
                    it.text =
                        SpanUtils().append(it.context.getString(R.string.com_price))
                            .setFontSize(10, true).append(" " + data.salePriceName).setFontSize(14, true)
                            .create()
                }else{
                    it.text = it.context.getString(R.string.com_free)
                }
            }
        }else {
            rl_pintuan_price?.gone()
            rl_reduce_time_price?.gone()
            tv_shopping_description?.visible()
            btn_buy?.visible()
            tv_price?.let {
                it.visible()
                if (data.salePrice > 0){
                    it.text =
                        SpanUtils().append(it.context.getString(R.string.com_price))
                            .setFontSize(10, true).append(" " + data.salePriceName).setFontSize(14, true)
                            .create()
                }else{
                    it.text = it.context.getString(R.string.com_free)
                }
            }
        }
        return this
    }

    fun release(){
        // The timer is cancelled first so its onFinish doesn't dismiss again later.
        onDownTimer.cancel()
        timing = false
        dismiss()
    }

    fun isShowing() : Boolean{
        // The card counts as showing during the countdown, even when isShown is false.
        return isShown || timing
    }

    override fun onShow() {
        // The parent's show logic is skipped while the card already counts as showing.
        if (isShowing()){
            return
        }
        super.onShow()
    }

}

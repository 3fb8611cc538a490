/*
 * Shows goods cards and, for new users whose welfare is still running, a shared countdown on the
 * cards of new-user goods. One CountDownTimer, started when the adapter is built, updates the date
 * text of every holder in triggers once per second, and when it finishes it switches those holders
 * to the expired style. convert keeps triggers current by registering or unregistering each holder
 * it binds, so recycled rows drop out of the countdown. Only timerCancel stops the timer and
 * empties the list.
 */
package com.elrelio.logic.module.mine.adapter

import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.gone
import com.elneren.common.ext.getDp
import com.elneren.common.ext.setPaddingRight
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.TimeUtils
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.widget.CoverView
import com.elrelio.service_lib.api.bean.MbaGoods

class MbaMallAdapter : BaseQuickAdapter<MbaGoods, BaseViewHolder>(R.layout.item_mall_adapter) {

    /**
     * The one timer shared by all cards; null until started and again after timerCancel.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * True once the countdown has reached its end.
     */
    private var timerFinished = false

    /**
     * Holders whose coupon container is shown; each tick and the final restyle touch only these
     * holders.
     */
    private val triggers = arrayListOf<BaseViewHolder>()

    init {
        // The timer is started only here, at construction, so a welfare state that changes later
        // does not start it.
        if (UserController.isNewUser() && !UserController.isWelfareExpire()) {
            timerStart()
        }
    }

    override fun convert(holder: BaseViewHolder, item: MbaGoods?) {
        item?.let {
            holder.getView<CoverView>(R.id.tv_goods_cover)
                .loadImageRoundedCorners(it.image440, getDp(10), getDp(10), 0f, 0f)
            holder.itemView.findViewById<TextView>(R.id.tv_has_buy).text =
                mContext.getString(R.string.com_buy_cnt_temp).format(it.saleNum)

            holder.setText(
                R.id.tv_goods_name,
                it.skuName
            )

            val itemView = holder.itemView
            itemView.run {
                itemView.findViewById<TextView>(R.id.tv_preferential_price).run {
                    // The deduction label is shown only when deduction is on and its amount is
                    // positive; otherwise it is GONE even though its text is still set below.
                    visibility= if (it.coinDeduct&&it.coinDeductAmount>0) View.VISIBLE else View.GONE
                }
                itemView.findViewById<TextView>(R.id.tv_goods_price).run {
                    val spanUtils = SpanUtils()

                    // The price prefix is left out only when salePrice is exactly 0f, so that card
                    // shows salePriceName alone.
                    if (item.salePrice != 0f) {
                        spanUtils.append(itemView.context.getString(R.string.com_price))
                            .setFontSize(12, true)
                    }

                    text = spanUtils.append(item.salePriceName)
                        .setFontSize(18, true)
                        .create()
                }
                itemView.findViewById<TextView>(R.id.tv_preferential_price).run {
                    text = mContext.getString(R.string.mine_mall_coin_deduction).format(it.coinDeductAmountName)
                }

            }
            // Limit the price width once the item has been laid out
            holder.itemView.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself on its first call, so each bind adjusts the
                    // width once, after the row has a real width.
                    holder.itemView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    // The width is the row width minus getDp(60); for example, a 500 px row with
                    // getDp(60) at 180 px caps the price at 320 px.
                    itemView.findViewById<TextView>(R.id.tv_goods_price).maxWidth =
                        holder.itemView.width - getDp(60)
                }
            })
            if (item.newUserSku) {
                // Registering or unregistering on every bind matters because holders are reused,
                // so a holder can move between new-user and ordinary goods.
                registerTimer(holder)
            } else {
                unRegisterTimer(holder)
            }
            // Padding is set in both branches so a reused holder does not keep the value from its
            // old position; odd positions get 2, even ones 0.
            if (holder.bindingAdapterPosition % 2 == 1) {
                itemView.findViewById<TextView>(R.id.tv_goods_price).setPaddingTop(2)
            } else {
                itemView.findViewById<TextView>(R.id.tv_goods_price).setPaddingTop(0)
            }
        }
    }

    /**
     * Counts down the remaining welfare time on every registered holder.
     */
    private fun timerStart() {
        // The countdown length comes from the remaining welfare time, ticking every 1000 ms.
        val timeStart = UserController.surplusWelfareTime()

        countDownTimer = object : CountDownTimer(timeStart, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                triggers.forEach {
                    it.getView<TextView>(R.id.tv_date)
                        .text = TimeUtils.friendlyTimeSpan2(millisUntilFinished / 1000)
                }
            }

            override fun onFinish() {
                timerFinished = true
                triggers.forEach { showExpired(it) }
            }

        }
        countDownTimer?.start()
    }

    fun timerCancel() {
        // After this, registerTimer can still add holders, but no timer updates them.
        triggers.clear()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun registerTimer(holder: BaseViewHolder) {
        // The contains check stops a holder that is bound again from being added twice.
        if (!triggers.contains(holder)) {
            val container =
                holder.getView<View>(R.id.ll_new_user_coupon)
            container.visible()
            triggers.add(holder)
            if (timerFinished) showExpired(holder)
        }
    }

    private fun unRegisterTimer(holder: BaseViewHolder) {
        val container =
            holder.getView<View>(R.id.ll_new_user_coupon)
        container.gone()
        triggers.remove(holder)
    }

    /**
     * Shrinks the holder's coupon container to getDp(76) wide, restyles it as expired and hides
     * its size group.
     */
    private fun showExpired(holder: BaseViewHolder) {
        val container = holder.getView<LinearLayout>(R.id.ll_new_user_coupon)
        container.layoutParams.width = getDp(76)
        container.setBackgroundResource(R.drawable.bg_mall_new_welfare_expired)
        val tvDate = holder.getView<TextView>(R.id.tv_date)
        tvDate.setPaddingRight(10)
        tvDate.text = tvDate.context.getString(R.string.new_welfare_expired)
        tvDate.gravity = Gravity.CENTER
        holder.getView<View>(R.id.size_group).gone()
    }


    inner class MallViewHolder(view: View) : BaseViewHolder(view) {

        var itemViewWidth = 0
        var preferentialWidth = 0

        init {

            // Record the item width after the first layout
            itemView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // This stays 0 until the view's first global layout reports its width.
                    itemViewWidth = view.width
                    itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }

            })

        }
    }
}

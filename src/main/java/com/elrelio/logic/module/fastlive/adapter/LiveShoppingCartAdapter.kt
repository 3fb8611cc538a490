/*
 * Fills each row of a goods list from one ShoppingGoods item. BaseQuickAdapter calls convert once
 * per bound row, and convert runs its view updates in order. Price display depends on group-buy
 * state and on whether a time-limited reduction is active. Row padding is derived from the row's
 * adapter position compared with the current data size, so it depends on the list at bind time.
 */
package com.elrelio.logic.module.fastlive.adapter

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.ext.dp
import com.elneren.common.ext.getFit
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.setBottomPadding
import com.elneren.common.ext.setTopPadding
import com.elneren.common.ext.visible
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.bindCourseLabel
import com.elrelio.logic.sys.ext.setBuyCount
import com.elrelio.logic.sys.ext.setPrice
import com.elrelio.logic.sys.ext.setShoppingCartPinTuanPrice
import com.elrelio.logic.sys.widget.CoverView
import com.elrelio.service_lib.api.bean.ShoppingGoods

class LiveShoppingCartAdapter :
    BaseQuickAdapter<ShoppingGoods, BaseViewHolder>(R.layout.item_live_shopping_cart) {

    override fun convert(viewHolder: BaseViewHolder, item: ShoppingGoods?) {
        if (item == null) return

        // The number comes from the row's adapter position, passed through indexToHuman, so it
        // follows list order rather than any field of the item.
        viewHolder.setText(R.id.tv_serial_number, viewHolder.bindingAdapterPosition.indexToHuman().toString())

        viewHolder.getView<CoverView>(R.id.iv_shopping_cover)
            .loadCover(item.img)
        viewHolder.setText(R.id.tv_shopping_title, item.title)
        viewHolder.getView<TextView>(R.id.tv_purchased_count)
            .setBuyCount(item.salePrice, item.saleNumName)

        // Only one of this block and the next runs for a row, so the price text is always written
        // once, either with the group-buy formatting or as plain salePriceName.
        item.isPintuan.apply {
            if (this) {
                viewHolder.getView<TextView>(R.id.tv_shopping_price)
                    .setShoppingCartPinTuanPrice(item.salePriceName)
            }
        }
        item.isPintuan.not().apply {
            if (this) {
                viewHolder.setText(R.id.tv_shopping_price, item.salePriceName)
            }
        }

        (viewHolder.bindingAdapterPosition == data.size - 1).apply {
            // Both branches set padding because views are recycled, and a row that was once last
            // would otherwise keep its 20dp bottom. With three items, row 0 gets top 10dp and
            // bottom 0, and row 2 gets top 20dp and bottom 20dp. A single item gets top 10dp and
            // bottom 20dp.
            if (this) {
                viewHolder.itemView.setBottomPadding(20.dp)
            }
            if (this.not()) {
                viewHolder.itemView.setBottomPadding(0.dp)
            }
        }
        (viewHolder.bindingAdapterPosition == 0).apply {
            if (this) {
                viewHolder.itemView.setTopPadding(10.dp)
            }
            if (this.not()) {
                viewHolder.itemView.setTopPadding(20.dp)
            }
        }
        viewHolder.getView<TextView>(R.id.tv_gold_coin)
            .let {
                // The coin label is shown only when deduction is on, the amount is positive and no
                // time reduction applies. Its text is set even while it is hidden.
                it.visible(item.coinDeduct && item.coinDeductAmount > 0 && !item.isReduceTime)
                it.text =
                    String.format(mContext.getString(R.string.coin_deduction_amount), item.coinDeductName)
            }
        // 限时减免配置
        viewHolder.getView<ConstraintLayout>(R.id.cl_reduce_time_price).apply {
            val reducetime = item.reducetimeActive
            // A non-null reducetimeActive switches the row to the reduction block and hides the
            // plain price view. A null value reverses both, so recycled rows never keep the other
            // state.
            if (reducetime != null) {
                visible(true)
                viewHolder.setGone(R.id.tv_shopping_price, false)
                findViewById<TextView>(R.id.tv_price_label).typeface =
                    context.getFontType("D-DIN-PRO-800-ExtraBold.otf")
                // The three getFit sizes style the parts of the reduced price differently. The
                // font is set before the text.
                findViewById<TextView>(R.id.tv_price_label).setPrice(
                    reducetime.salePrice,
                    reducetime.salePriceName,
                    R.dimen.sp_17.getFit(),
                    R.dimen.sp_12.getFit(),
                    R.dimen.sp_17.getFit()
                )
                findViewById<TextView>(R.id.tv_reduce_time_price).typeface =
                    context.getFontType("AlimamaShuHeiTi-Bold.ttf")
                // The reduce_time_1 format string gets priceReduceName filled in.
                findViewById<TextView>(R.id.tv_reduce_time_price).text =
                    String.format(
                        context.getString(R.string.reduce_time_1),
                        reducetime.priceReduceName
                    )
            } else {
                visible(false)
                viewHolder.setGone(R.id.tv_shopping_price, true)
            }
        }
        // 购买
        viewHolder.setText(
            R.id.tv_buy_shopping_to_course_detail,
            if (item.salePrice > 0) mContext.getString(R.string.live_shopping_buy) else mContext.getString(
                R.string.live_shopping_free_get
            )
        )
        // 直播间标签
        viewHolder.getView<FlexboxLayout>(R.id.box_course_label).bindCourseLabel(
            isReduceTime = false,
            isPintTuan = item.isPintuan,
            isLimitBuy = false,
            trySee = item.trySee,
            freeNumMax = item.hbfqFreeNumMax,
            skuLabelList = item.skuLabelList,
        )
    }

}

/*
 * Kotlin extension functions that fill TextViews with styled price, purchase-count and limit text,
 * and switch their fonts. Most price helpers check a numeric price: zero or below shows the
 * com_free string, and anything else builds multi-span text with SpanUtils chains, each appending
 * a segment and then styling it. The ViewGroup helper looks up two child TextViews by id and hands
 * the price to the five-size setPrice overload. Sizes come from getFit on dimension resources,
 * from raw resource dimensions, or from literal numbers.
 */
package com.elrelio.logic.sys.ext

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.elneren.common.ext.color
import com.elneren.common.ext.getFit
import com.elneren.common.ext.getFontType
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.getCacheTypeface
import com.elrelio.logic.R
import com.elrelio.logic.sys.ProjectController
import com.elrelio.service_lib.api.bean.ReduceTimeActive

/**
 * Cover variant that passes getFit-scaled sizes to the five-size setPrice overload: sp_22 for the
 * free text, sp_12 for the price symbol and sp_24 for the amount.
 */
fun TextView.setCommonCoverPrice(salePrice: Int, salePriceName: String) =
    setPrice(salePrice, salePriceName, getFit(R.dimen.sp_22),
        getFit(R.dimen.sp_12), getFit(R.dimen.sp_24))

/**
 * Takes no numeric price, so the pintuan label, com_rmb and the name are always shown. Resource
 * dimensions are read as float pixels and truncated with toInt.
 */
fun TextView.setPinTuanPrice(salePriceName: String) {
    text = SpanUtils()
            .append(context.getString(R.string.com_pintuan_price_temp))
            .append(" ")
            .append(context.getString(R.string.com_rmb))
            .setFontSize(context.resources.getDimension(R.dimen.textSizeTiny).toInt())
            .append(salePriceName)
            .setFontSize(context.resources.getDimension(R.dimen.textSize15).toInt())
            .setBold()
            .create()
}

fun TextView.setShoppingCartPinTuanPrice(salePriceName: String) {
    text = SpanUtils()
            .append(context.getString(R.string.com_pintuan_price)).setFontSize(getFit(R.dimen.sp_12),false)
            .append(" ").append(salePriceName).setFontSize(getFit(R.dimen.sp_16),false)
            .setBold()
            .create()
}

/**
 * Example: salePrice 0 yields only com_free at sp_15, while salePrice 990 yields com_price at
 * sp_14 followed by salePriceName at sp_16. The number only picks the branch, and the name is
 * shown exactly as given.
 */
fun TextView.setPrice(salePrice: Int, salePriceName: String) {
    text = (if(salePrice <= 0) SpanUtils().append(this.context.getString(R.string.com_free)).setFontSize(getFit(R.dimen.sp_15),false)
    else SpanUtils()
            .append(this.context.getString(R.string.com_price)).setFontSize(getFit(R.dimen.sp_14),false)
            .append(salePriceName).setFontSize(getFit(R.dimen.sp_16),false)).create()
}

/**
 * Negative prices count as free, just like zero. In the paid branch the amount gets a typeface
 * from getCacheTypeface.
 */
fun TextView.setPrice(salePrice: Int, salePriceName: String, freeSize: Int, symbolSize: Int, priceSize: Int) {
    text = (if(salePrice <= 0) SpanUtils().append(context.getString(R.string.com_free))
            .setBold()
            .setFontSize(freeSize,false)
    else SpanUtils()
            .append(context.getString(R.string.com_price))
            .setBold()
            .setFontSize(symbolSize,false)
            .append(salePriceName)
            .setFontSize(priceSize,false)
            .setBold()
            .setTypeface(getCacheTypeface(context, "D-DIN-PRO-800-ExtraBold.otf"))).create()
}

/**
 * Free only when both bounds are zero or below. For example, min 0 and max 500 still show
 * minPriceName, a " - " separator and maxPriceName, all at priceSize.
 */
fun TextView.setPriceRange(minPrice: Int, maxPrice: Int, minPriceName: String, maxPriceName: String, freeSize: Int, symbolSize: Int, priceSize: Int) {
    text = (if(minPrice <= 0 && maxPrice <= 0) SpanUtils().append(context.getString(R.string.com_free))
            .setBold()
            .setFontSize(freeSize,false)
    else SpanUtils()
            .append(context.getString(R.string.com_price))
            .setFontSize(symbolSize,false)
            .append(minPriceName)
            .setFontSize(priceSize,false)
            .setTypeface(getFontType(context, "D-DIN-PRO-800-ExtraBold.otf"))
            .setBold()
            .append(" - ")
            .setFontSize(priceSize,false)
            .append(maxPriceName)
            .setFontSize(priceSize,false)
            .setTypeface(getFontType(context, "D-DIN-PRO-800-ExtraBold.otf"))
            .setBold()).create()
}

fun TextView.setOrderPrice(salePrice: Int, salePriceName: String) {
    text = if(salePrice <= 0) context.getString(R.string.com_price_temp).format(salePriceName) else context.getString(R.string.com_price_temp).format(salePriceName)
}

fun TextView.setPinTuanPrice(salePrice: Int, salePriceName: String,pintuanPrice : String) {
    // Only a salePrice of exactly zero drops the struck-through original price, so negative values
    // still show it. Sizes here are the literals 12 and 13 with true as the second setFontSize
    // argument, unlike the getFit-based helpers, which pass false.
    text = (if (salePrice != 0) SpanUtils()
            .append(context.getString(R.string.com_price) + salePriceName).setStrikethrough().setForegroundColor(context.color(R.color.CCFFFFFF)).setFontSize(12, true)
            .append(" ")
            .append(context.getString(R.string.com_pintuan_price)).setBold().setFontSize(13, true)
            .append(context.getString(R.string.com_space_rmb).format(pintuanPrice)).setFontSize(13, true).setTypeface(getFontType(context, "D-DIN-PRO-800-ExtraBold.otf"))
    else SpanUtils().append(context.getString(R.string.com_pintuan_price)).setFontSize(13, true)
            .append(context.getString(R.string.com_space_rmb).format(pintuanPrice)).setFontSize(13, true).setTypeface(getFontType(context, "D-DIN-PRO-800-ExtraBold.otf"))).create()
}

fun TextView.setOriginalPrice(originalPrice: Int, originalPriceName: String) {
    // GONE removes the view from layout when the price is zero, and any other value, negatives
    // included, shows it.
    visibility = if(originalPrice == 0) View.GONE else View.VISIBLE
    paint.apply {
        // Assigning flags replaces every existing paint flag with strike-through alone, which is
        // why anti-aliasing is switched back on right after.
        flags = Paint.STRIKE_THRU_TEXT_FLAG
        isAntiAlias = true
    }
    text = context.getString(R.string.com_old_price_temp).format(originalPriceName)
}

fun TextView.setOriginalPriceInvisible(originalPrice: Int, originalPriceName: String) {
    // INVISIBLE keeps the view's space when the price is zero, so neighbouring views do not shift.
    visibility = if(originalPrice == 0) View.INVISIBLE else View.VISIBLE
    paint.apply {
        flags = Paint.STRIKE_THRU_TEXT_FLAG
        isAntiAlias = true
    }
    text = context.getString(R.string.com_old_price_temp).format(originalPriceName)
}

fun ViewGroup.setReduceTimePrice(reduceTime : ReduceTimeActive){
    // Each findViewById result is used as a non-null TextView, so both ids are expected inside
    // this group.
    findViewById<TextView>(R.id.tv_price_label).typeface = getFontType(context, "D-DIN-PRO-800-ExtraBold.otf")

    findViewById<TextView>(R.id.tv_price_label).setPrice(reduceTime.salePrice,reduceTime.salePriceName,getFit(R.dimen.sp_17),getFit(R.dimen.sp_12),getFit(R.dimen.sp_17))
    findViewById<TextView>(R.id.tv_reduce_time_price).typeface = getFontType(context, "AlimamaShuHeiTi-Bold.ttf")
    findViewById<TextView>(R.id.tv_reduce_time_price).text = context.getString(R.string.reduce_time_1).format(reduceTime.priceReduceName)

}

fun TextView.setBuyCount(salePrice: Int, buyCntName: String,buyCntNameMlk: String ="",relaType : Int = 1) {
    // Global mode shows buyCntNameMlk unchanged, which defaults to empty. Otherwise relaType 20
    // always uses com_buy_cnt_temp, and other types use com_free_learn_cnt_temp when salePrice is
    // zero or below. Example: relaType 1, salePrice 0 and buyCntName "12" format the free-learn
    // template.
    val globalMba = ProjectController.isGlobalMba()
     if (globalMba){
         text = buyCntNameMlk
     }
    if (!globalMba) {
        text = if (relaType == 20)
            context.getString(R.string.com_buy_cnt_temp).format(buyCntName)
        else {
            if (salePrice <= 0)
                context.getString(R.string.com_free_learn_cnt_temp).format(buyCntName)
            else
                context.getString(R.string.com_buy_cnt_temp).format(buyCntName)
        }
    }

}

fun TextView.setBuyLimit(limitCnt : Int){
    // A limit of zero or below hides the view. The text is the fixed com_buy_limit string, and
    // limitCnt itself is never shown.
    visibility = if (limitCnt<=0) View.GONE else View.VISIBLE
    text = context.getString(R.string.com_buy_limit)
}

fun TextView.changeFont(fontType: String = "D-DIN-PRO-800-ExtraBold.otf") {
    typeface = getFontType(context, fontType)
}

// Changing the max lines animates the parent's bounds
var TextView?.animMaxLines: Int
    get() = this?.maxLines ?: 0
    set(value) {
        // With a null receiver the setter does nothing and the getter reports 0.
        this ?: return
        maxLines = value
        // The cast requires the parent to be a ViewGroup.
        TransitionManager.beginDelayedTransition(parent as ViewGroup, TransitionSet()
                .addTransition(ChangeBounds()))
    }

/**
 * setNumberFont and setAlimamaFont are thin wrappers over changeFont with fixed font asset names.
 */
fun TextView.setNumberFont(){
    changeFont("D-DIN-PRO-800-ExtraBold.otf")
}
fun TextView.setAlimamaFont(){
    changeFont("AlimamaShuHeiTi-Bold.ttf")
}

// Forms that pass the view as the first argument, as the adapters and holders call them.
@JvmName("setCommonCoverPriceOf")
fun setCommonCoverPrice(view: TextView, salePrice: Int, salePriceName: String) = view.setCommonCoverPrice(salePrice, salePriceName)

@JvmName("setPriceRangeOf")
fun setPriceRange(
    view: TextView, minPrice: Int, maxPrice: Int, minPriceName: String, maxPriceName: String,
    freeSize: Int, symbolSize: Int, priceSize: Int
) = view.setPriceRange(minPrice, maxPrice, minPriceName, maxPriceName, freeSize, symbolSize, priceSize)

@JvmName("setPinTuanPriceOf")
fun setPinTuanPrice(view: TextView, salePrice: Int, salePriceName: String, pintuanPrice: String) =
    view.setPinTuanPrice(salePrice, salePriceName, pintuanPrice)

@JvmName("setOriginalPriceOf")
fun setOriginalPrice(view: TextView, originalPrice: Int, originalPriceName: String) =
    view.setOriginalPrice(originalPrice, originalPriceName)

@JvmName("setReduceTimePriceOf")
fun setReduceTimePrice(group: ViewGroup, reduceTime: ReduceTimeActive) = group.setReduceTimePrice(reduceTime)

@JvmName("setBuyCountOf")
fun setBuyCount(view: TextView, salePrice: Int, buyCntName: String, buyCntNameMlk: String = "", relaType: Int = 1) =
    view.setBuyCount(salePrice, buyCntName, buyCntNameMlk, relaType)

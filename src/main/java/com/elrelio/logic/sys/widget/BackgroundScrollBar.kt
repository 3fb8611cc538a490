/*
 * Sizes a drawable tab background to the measured width of each tab's text view, and slides that
 * width between neighbouring tabs while pages scroll.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.widget.TextView
import com.shizhefei.view.indicator.Indicator
import com.shizhefei.view.indicator.slidebar.DrawableBar
import com.shizhefei.view.indicator.slidebar.ScrollBar

/**
 * 跟字体样式长短一样的滚动背景条
 */
class BackgroundScrollBar(context: Context, drawableId: Int, private val indicator: Indicator) :
    DrawableBar(context, drawableId, ScrollBar.Gravity.CENTENT_BACKGROUND) {
    var realWidth: Int = 0

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Blends the current and next tab widths by the scroll offset. Widths 100 and 60 at offset
        // 0.25 give 100 * 0.75 + 60 * 0.25 = 90.
        realWidth = (getTextViewWidth(getTextView(position)) * (1 - positionOffset) + getTextViewWidth(
            getTextView(position + 1)
        ) * positionOffset).toInt()
    }

    override fun getWidth(tabWidth: Int): Int {
        // Before any scroll, the width is taken lazily from the current item once an adapter
        // exists. It stays 0 while that text view is missing or not yet measured.
        if (realWidth == 0) {
            if (indicator.indicatorAdapter != null) {
                val textView = getTextView(indicator.currentItem)
                if (textView != null) {
                    realWidth = getTextViewWidth(textView)
                }
            }
        }
        return realWidth
    }

    override fun getHeight(tabHeight: Int): Int {
        return tabHeight
    }

    private fun getTextView(position: Int): TextView? {
        return indicator.getItemView(position) as TextView?
    }

    private fun getTextViewWidth(textView: TextView?): Int {
        return textView?.measuredWidth ?: 0
    }

    private fun getTextViewHeight(textView: TextView?): Int {
        return textView?.measuredHeight ?: 0
    }
}

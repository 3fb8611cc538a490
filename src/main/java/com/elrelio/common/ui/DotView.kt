/*
 * A count badge: a TextView on a rounded background of the dot colour, a circle for one digit and
 * a pill for longer text.
 */
package com.elrelio.common.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

class DotView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * The corner radius is far above any badge height, so the drawable rounds each end fully: a
     * circle on a square view and a pill on a wider one.
     */
    private val dot = GradientDrawable().apply {
        cornerRadius = 999f
        setColor(ContextCompat.getColor(context, R.color.colorNewDot))
    }

    init {
        background = dot
        // Drops the font's extra top and bottom spacing so the text sits centred in the dot.
        includeFontPadding = false
    }

    // 内边距，单位 dp
    fun setDotPadding(dp: Int) {
        val px = (dp * resources.displayMetrics.density).toInt()
        // Vertical padding is half the horizontal padding; for example, 4 dp at density 2 gives 8
        // px left and right and 4 px top and bottom.
        setPadding(px, px / 2, px, px / 2)
    }

    fun setDotColor(@ColorInt color: Int) {
        dot.setColor(color)
    }

    fun setDotColorRes(@ColorRes colorRes: Int) {
        setDotColor(ContextCompat.getColor(context, colorRes))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 宽不小于高，单个数字为圆点
        if (measuredWidth < measuredHeight) {
            // Widens the view to its height, so a one-digit badge becomes square and its
            // background draws as a circle. Text that is already wider keeps its width.
            setMeasuredDimension(measuredHeight, measuredHeight)
        }
    }
}

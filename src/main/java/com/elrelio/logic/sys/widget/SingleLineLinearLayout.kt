/*
 * Keeps children on one row: each added child is measured against this layout's current size, and
 * it is attached only if the widths already present plus its own width still fit. A child that
 * does not fit is dropped without notice. Because the check reads measuredWidth, the layout must
 * already have been measured for adds to succeed.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.MarginLayoutParamsCompat

/**
 * 单行计算LinearLayout
 */
class SingleLineLinearLayout : LinearLayout {
    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        // params must be MarginLayoutParams, or the cast throws. Example: measuredWidth 300 with
        // children totalling 200, and a candidate of 90 plus 10 of margins, gives 300 <= 300, so
        // it is added; 101 would be rejected.
        if (getChildTotalWidth() + getChildMeasureSpecWidth(
                child,
                params as MarginLayoutParams
            ) <= measuredWidth
        ) {
            super.addView(child, params)
        }
    }

    /**
     * 计算单行Child累加和宽度
     */
    private fun getChildTotalWidth(): Int {
        var childTotalWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val layoutParams = child.layoutParams
            // Children whose params carry no margins count only their measured width.
            childTotalWidth += (child.measuredWidth
                    + (if (layoutParams is MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(layoutParams) else 0)
                    + (if (layoutParams is MarginLayoutParams) MarginLayoutParamsCompat.getMarginEnd(layoutParams) else 0))
        }
        return childTotalWidth
    }

    /**
     *  计算View Width
     */
    private fun getChildMeasureSpecWidth(
        child: View,
        marginLayoutParams: MarginLayoutParams
    ): Int {

        // Builds the spec from the current width as EXACTLY minus horizontal padding, so
        // MATCH_PARENT fills the inner width and WRAP_CONTENT is capped by it.
        val widthMeasureSpec: Int = getChildMeasureSpec(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            paddingLeft + paddingRight, marginLayoutParams.width
        )

        val heightMeasureSpec: Int = getChildMeasureSpec(
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
            paddingTop + paddingBottom, marginLayoutParams.height
        )

        // Measuring here updates the child's measuredWidth, which the return line and later
        // getChildTotalWidth sums read.
        child.measure(widthMeasureSpec, heightMeasureSpec)
        return child.measuredWidth + marginLayoutParams.marginStart + marginLayoutParams.marginEnd
    }
}

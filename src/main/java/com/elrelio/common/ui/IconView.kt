/*
 * An image view that measures itself as a square, using the larger of the width and height spec
 * sizes. When an icon size attribute is set, it pads all sides equally so that the drawable is
 * fit-centred at that size.
 */
package com.elrelio.common.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class IconView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
) : AppCompatImageView(context, attrs, defStyle) {

    private var mIconSize = 0f

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.IconView)
        mIconSize = ta.getDimension(R.styleable.IconView_iv_iconSize, 0f)
        ta.recycle()
        if (mIconSize > 0f) {
            scaleType = ScaleType.FIT_CENTER
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredWidth: Int = MeasureSpec.getSize(widthMeasureSpec)
        val measuredHeight: Int = MeasureSpec.getSize(heightMeasureSpec)
        val maxSize = measuredWidth.coerceAtLeast(measuredHeight)
        setMeasuredDimension(maxSize, maxSize)
        if (mIconSize > 0) {
            // For example, specs of 48 and 40 give a 48×48 view, and an icon size of 24 leaves (48
            // − 24) / 2 = 12 px of padding on each side.
            val paddingSize = ((maxSize - mIconSize) / 2).toInt()
            setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
        }
    }
}

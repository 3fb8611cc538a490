/*
 * A CardView that ignores the size offered by its parent and always measures itself at a fixed 600
 * by 337 pixels, a 16:9 ratio.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.cardview.widget.CardView

/**
 * 带比例的 card_view
 */
class RatioCardView : CardView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        // MeasureSpec.getSize(600) returns 600 because the plain number carries no mode bits; 600
        // * 9 / 16 = 5400 / 16, which truncates to 337.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY)
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            View.MeasureSpec.getSize(600) * 9 / 16,
            View.MeasureSpec.EXACTLY
        )
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}

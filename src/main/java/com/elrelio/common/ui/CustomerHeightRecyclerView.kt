/*
 * Caps a RecyclerView's height at 70% of the screen height.
 */
package com.elrelio.common.ui

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.elneren.common.ext.getScreenHeight

class CustomerHeightRecyclerView : androidx.recyclerview.widget.RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Replaces the parent's height spec with AT_MOST, so shorter content shrinks to fit. On a
        // 2000 px screen the list can be at most 1400 px tall.
        super.onMeasure(
            widthSpec,
            MeasureSpec.makeMeasureSpec(
                (context.getScreenHeight() * 0.7).toInt(),
                MeasureSpec.AT_MOST
            )
        )
    }
}

/*
 * Draws a reference grid that splits the view into gridCount equal rows and columns, with the line
 * count and colour readable from XML attributes.
 */
package com.elrelio.logic.photosearch

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils

class ReferenceView : View {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // For a secondary constructor this body runs after the field initializers, so any
        // attribute left out of XML keeps its field default, such as 3 for gridCount.
        context.obtainStyledAttributes(attrs, R.styleable.ReferenceView).run {
            gridCount = getInteger(R.styleable.ReferenceView_referenceGridCount, gridCount)
            gridWidth = getDimension(R.styleable.ReferenceView_referenceGridWidth, gridWidth)
            gridColor = getColor(R.styleable.ReferenceView_referenceGridColor, gridColor)
            recycle()
        }

    }

    private val paint = Paint()
    private var gridColor = ColorUtils.setAlphaComponent(0xffffff, 150)
    private var gridWidth = 1f
    private var gridCount = 3

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // A count of 1 or less draws nothing. With gridCount 3 and height 300, i takes the values
        // 1 and 2, so lines fall at y=100 and y=200 and never on the edges.
        if (gridCount > 1) {
            // setup
            paint.color = gridColor
            paint.strokeWidth = gridWidth
            // 绘制行和列
            for (i in 1 until gridCount) {
                drawLineH(canvas, (height.toFloat() / gridCount) * i)
                drawLineV(canvas, (width.toFloat() / gridCount) * i)
            }
        }
    }

    /**
     * Spans the full current width. Its position comes from the current size at each draw.
     */
    private fun drawLineH(canvas: Canvas, y: Float) {
        canvas.drawLine(
            0f,
            y,
            width.toFloat(),
            y,
            paint
        )
    }

    /**
     * Spans the full current height, as drawLineH does for the width.
     */
    private fun drawLineV(canvas: Canvas, x: Float) {
        canvas.drawLine(
            x,
            0f,
            x,
            height.toFloat(),
            paint
        )
    }


}

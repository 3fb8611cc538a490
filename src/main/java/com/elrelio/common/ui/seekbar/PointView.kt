/*
 * Draws one marker as a small white, anti-aliased rounded bar inside its own bounds. Its size
 * comes from the layout params it was added with, so it assumes they are set before drawing.
 */
package com.elrelio.common.ui.seekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class PointView : View {
    private var paint: Paint? = Paint()

    /**
     * Every constructor sets up the paint identically: white fill with anti-aliasing.
     */
    constructor(context: Context) : super(context) {
        paint?.let {
            it.color = Color.WHITE
            it.isAntiAlias = true
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint?.let {
            it.color = Color.WHITE
            it.isAntiAlias = true
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        paint?.let {
            it.color = Color.WHITE
            it.isAntiAlias = true
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        paint?.let {
            it.color = Color.WHITE
            it.isAntiAlias = true
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint?.let {
            it.style = Paint.Style.FILL
            // For the 60 by 60 params used by markPoints, this draws left 25, top 20, right 35 and
            // bottom 40 with a corner radius of 3.
            canvas?.drawRoundRect(
                25f,
                (layoutParams.height/3).toFloat(),
                (layoutParams.width / 6) + 25f,
                layoutParams.height.toFloat() - layoutParams.height / 3,
                3f,
                3f,
                it
            )
        }
    }
}

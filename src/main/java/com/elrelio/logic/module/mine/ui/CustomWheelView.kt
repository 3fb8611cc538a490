/*
 * Draws the wheel's selection band as a filled rectangle across the full width, centred
 * vertically, with a horizontal line along its top and bottom edges, using the paints that
 * WheelView supplies.
 */
package com.elrelio.logic.module.mine.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import com.elrelio.timepicker.wheel.WheelView

class CustomWheelView : WheelView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * The band is centred on half the view height; for example, with height 300 and itemHeight 50,
     * offset is 30, so the band runs from y 120 to 180.
     */
    override fun drawCenterRect(canvas: Canvas) {
        val height = height
        val center = height / 2
        // Center band spans 1.2 times the item height
        val offset = (itemHeight / 2 * 1.2).toInt()
        canvas.drawRect(
            0f,
            (center - offset).toFloat(),
            width.toFloat(),
            (center + offset).toFloat(),
            mPaintRectCenter
        )
        // The lines are drawn after the rectangle so the fill cannot cover them.
        canvas.drawLine(
            0f,
            (center - offset).toFloat(),
            width.toFloat(),
            (center - offset).toFloat(),
            mPaintLineCenter
        )
        canvas.drawLine(
            0f,
            (center + offset).toFloat(),
            width.toFloat(),
            (center + offset).toFloat(),
            mPaintLineCenter
        )
    }
}

/*
 * Builds a solid, stroked, rounded background with ShapeBuilder, in init and again on update, from
 * the RoundCornerTextView styled attributes. A non-zero radius applies to all four corners;
 * otherwise the four per-corner radii are used.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elrelio.logic.R

class RoundCornerTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
): AppCompatTextView(context, attrs) {
    private var bgColor: Int = 0
    private var strokeColor: Int = 0
    private var strokeWidth: Float = 0f
    private var radius: Float = 0f
    private var radiusTopLeft: Float = 0f
    private var radiusTopRight: Float = 0f
    private var radiusBottomLeft: Float = 0f
    private var radiusBottomRight: Float = 0f

    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerTextView)
        bgColor = typeArray.getColor(0, bgColor)
        strokeColor = typeArray.getColor(7, strokeColor)
        // Stroke width is read as a plain float rather than a dimension, so it is not scaled by
        // screen density.
        strokeWidth = typeArray.getFloat(6, strokeWidth)
        radius = typeArray.getDimension(1, radius)
        radiusTopLeft = typeArray.getDimension(4, radiusTopLeft)
        radiusTopRight = typeArray.getDimension(5, radiusTopRight)
        radiusBottomLeft = typeArray.getDimension(2, radiusBottomLeft)
        radiusBottomRight = typeArray.getDimension(3, radiusBottomRight)
        typeArray.recycle()
        applyBackground()
    }

    /**
     * Stores the color and rebuilds the background through post, so it may be called off the UI
     * thread.
     */
    fun update(strokeColor:Int) {
        this.strokeColor = strokeColor
        post { applyBackground() }
        postInvalidate()
    }

    private fun applyBackground() {
        val builder: ShapeBuilder = ShapeBuilder().solidInt(bgColor).strokeInt(strokeColor,strokeWidth)
        if(radius == 0f) {
            builder.corner(radiusTopLeft,radiusTopRight,radiusBottomLeft,radiusBottomRight,false)
        }else {
            builder.corner(radius,false)
        }
        background = builder.build()
    }

}

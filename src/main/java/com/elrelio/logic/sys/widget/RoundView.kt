/*
 * Fills the padded area with a rounded rectangle in the styled background color. Each corner
 * radius defaults to the shared radius attribute. A negative radius instead cuts a circular notch
 * of that size centred on the corner. onMeasure rebuilds the path from the measured size and
 * padding, and onDraw only fills it, so the shape always follows the last measure.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.elrelio.logic.R
import kotlin.math.max

class RoundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var roundBackgroundColor: Int = 0
    private val paint = Paint().apply {
        isAntiAlias = true
    }
    /**
     * Radii are in px; index 0 is used for the top-left corner, 1 for the top-right, 2 for the
     * bottom-left and 3 for the bottom-right.
     */
    private val cornerRadius = floatArrayOf(0f,0f,0f,0f)
    private val roundPath = Path()
    private val cornerPath = Path()

    init {
        val typedArray = context.obtainStyledAttributes(attrs,R.styleable.RoundView)
        // bg color
        roundBackgroundColor = typedArray.getColor(0,roundBackgroundColor)
        // corner radius
        val radius = typedArray.getDimension(1,0f)
        cornerRadius[0] = typedArray.getDimension(4,radius)
        cornerRadius[1] = typedArray.getDimension(5,radius)
        cornerRadius[2] = typedArray.getDimension(2,radius)
        cornerRadius[3] = typedArray.getDimension(3,radius)
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // create path
        roundPath.reset()
        roundPath.rewind()
        // Negative radii are clamped to 0 here, which leaves a square corner for the notch to be
        // cut from.
        roundPath.addRoundRect(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            measuredWidth.toFloat() - paddingRight,
            measuredHeight.toFloat() - paddingBottom,
            floatArrayOf(
                max(0f,cornerRadius[0]),max(0f,cornerRadius[0]),
                max(0f,cornerRadius[1]),max(0f,cornerRadius[1]),
                max(0f,cornerRadius[3]),max(0f,cornerRadius[3]),
                max(0f,cornerRadius[2]),max(0f,cornerRadius[2])
            ),
            Path.Direction.CW
        )
        // create corner path
        cornerPath.reset()
        cornerPath.rewind()
        // For example, -8px at index 0 subtracts a circle of radius 8 centred on the padded
        // top-left point, leaving a quarter-circle notch 8px deep.
        if(cornerRadius[0] < 0f) {
            cornerPath.addCircle(paddingLeft.toFloat(), paddingTop.toFloat(), -cornerRadius[0],Path.Direction.CW)
        }
        if(cornerRadius[1] < 0f) {
            cornerPath.addCircle(measuredWidth.toFloat() - paddingRight, paddingTop.toFloat(), -cornerRadius[1],Path.Direction.CW)
        }
        if(cornerRadius[2] < 0f) {
            cornerPath.addCircle(paddingLeft.toFloat(), measuredHeight.toFloat() - paddingBottom, -cornerRadius[2],Path.Direction.CW)
        }
        if(cornerRadius[3] < 0f) {
            cornerPath.addCircle(measuredWidth.toFloat() - paddingRight, measuredHeight.toFloat() - paddingBottom, -cornerRadius[3],Path.Direction.CW)
        }
        // DIFFERENCE keeps roundPath minus cornerPath and stores the result back in roundPath.
        roundPath.op(cornerPath, Path.Op.DIFFERENCE)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The paint keeps its default fill style, so the path is filled rather than outlined.
        paint.color = roundBackgroundColor
        canvas.drawPath(roundPath, paint)
    }
}

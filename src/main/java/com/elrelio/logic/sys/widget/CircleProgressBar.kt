/*
 * Draws a circular progress indicator as three layers: a filled disc, a ring over it, and a
 * gradient arc from the top whose sweep follows progress out of max. Sizes and colors are read
 * from styled attributes once, at construction. onSizeChanged then derives the center, radius and
 * gradient shader from the measured width, and onDraw paints the layers in order with one shared
 * Paint.
 */
package com.elrelio.logic.sys.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.elneren.common.ext.color
import com.elrelio.logic.R

@SuppressLint("CustomViewStyleable")
class CircleProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private var center = 0
    private var radius = 0

    private val ringWidth: Float
    private val progressWidth: Float
    private val backgroundColor: Int
    private val ringColor: Int
    private val progressStartColor: Int
    private val progressEndColor: Int
    private var angle = 0f
    private var progressShader: Shader? = null

    var max: Int = 0
        set(max) {
            field = if (max < 0) 0 else max
        }
    /**
     * Progress is clamped into 0..max using the current max, so max must be set first. Setting max
     * later does not re-clamp. postInvalidate lets this setter run off the UI thread.
     */
    var progress: Int = 0
        set(progress) {
            var progress = progress
            progress = if (progress < 0) 0 else if (progress > max) max else progress
            field = progress
            postInvalidate()
        }

    /**
     * Each attribute is read by its position in the styleable array and falls back to the given dp
     * size or color resource when absent.
     */
    init {
        //渐变色的orientation默认从上到下
        val a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar)
        ringWidth = a.getDimension(6,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6.6f, context.resources.displayMetrics
            )
        )
        progressWidth = a.getDimension(4,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 9f, context.resources.displayMetrics
            )
        )
        backgroundColor = a.getColor(1,
            context.color(R.color.colorWhite))
        ringColor =
            a.getColor(5, context.color(R.color.colorExamReportRingBg))
        progressStartColor =
            a.getColor(3,
                context.color(R.color.colorExamReportRingTop))
        progressEndColor =
            a.getColor(2, context.color(R.color.colorExamReportRingBottom))
        angle = a.getFloat(0, angle)
        a.recycle()
        // The default scale is 0..100. The edit-mode branch only gives the layout preview a
        // visible 90% arc.
        max = 100
        if (isInEditMode) {
            max = 100
            progress = 90
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Forces the view square, using the larger of the two spec sizes for both sides.
        val measureSize =
            Math.max(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        setMeasuredDimension(measureSize, measureSize)
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        center = measuredWidth / 2
        // Insetting by half the wider stroke keeps both strokes inside the view. For a 200px view
        // with a 27px progress stroke, the radius is (100 - 13.5).toInt() = 86.
        radius = (center - Math.max(ringWidth, progressWidth) / 2).toInt()
        val radian = Math.toRadians(angle.toDouble())

        // The gradient runs between two opposite points on a circle of radius center, placed angle
        // degrees clockwise from the top. An angle of 90 runs right to left, from (2c, c) to (0,
        // c).
        val x1 = (center + center * Math.sin(radian)).toFloat()
        val y1 = (center - center * Math.cos(radian)).toFloat()

        val x2 = (center - center * Math.sin(radian)).toFloat()
        val y2 = (center + center * Math.cos(radian)).toFloat()

        progressShader = LinearGradient(x1,
            y1,
            x2,
            y2,
            progressStartColor,
            progressEndColor,
            Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBg(canvas)
        drawCircle(canvas)
        drawProgress(canvas)
    }


    private fun drawCircle(canvas: Canvas) {
        paint.shader = null
        paint.color = ringColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ringWidth
        paint.isAntiAlias = true
        canvas.drawCircle(center.toFloat(), center.toFloat(), radius.toFloat(), paint)
    }

    private fun drawBg(canvas: Canvas) {
        // The shader is cleared because drawProgress left the gradient on the shared paint in the
        // previous frame.
        paint.shader = null
        paint.color = backgroundColor
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        canvas.drawCircle(center.toFloat(), center.toFloat(), radius.toFloat(), paint)
    }

    private fun drawProgress(canvas: Canvas) {
        paint.strokeWidth = progressWidth
        paint.shader = progressShader
        paint.color = progressEndColor
        val oval =
            RectF((center - radius).toFloat(), (center - radius).toFloat(), (center + radius).toFloat(),
                (center + radius).toFloat())
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        // A max of 0 draws no progress instead of dividing by zero
        val sweepAngle = if (max == 0) 0f else (progress * 360 / max).toFloat()
        // Starting at -90 degrees puts the arc's start at 12 o'clock, sweeping clockwise. Progress
        // 45 of max 100 gives an integer sweep of 45 * 360 / 100 = 162 degrees.
        canvas.drawArc(oval, -90f, sweepAngle, false, paint)
    }
}

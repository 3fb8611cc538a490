/*
 * Draws a score gauge made of five layers: a thick white 270-degree ring, a pale track inside it,
 * a blue arc whose length follows the score, a gradient-filled centre, and a dot image at the
 * arc's leading end. onSizeChanged derives the two rectangles and the gradient from the view size.
 * setProgress turns a score into progressAngle and invalidates. onDraw then paints every layer
 * from those shared fields in back-to-front order.
 */
package com.elrelio.common.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.elneren.common.ext.getDpFloat
import kotlin.math.cos
import kotlin.math.sin

class ExamScoreProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var progressAngle = 0f// 进度角度
    /**
     * Canvas angles start at three o'clock and run clockwise, so starting at 135 and sweeping 270
     * leaves the 90-degree gap centred at the bottom.
     */
    private val startAngle = 135F// 起始角度
    private val sweepAngle = 270f// 总共占的角度
    private val progressRectF = RectF()
    private val progressBgStrokeWidth = getDpFloat(28f)
    private val progressBgPaint = Paint().apply {
        strokeWidth = progressBgStrokeWidth
        style = Paint.Style.STROKE
        color = Color.WHITE
    }
    private val progressStrokeWidth = getDpFloat(14f)
    private val progressPaint = Paint().apply {
        strokeWidth = progressStrokeWidth
        style = Paint.Style.STROKE
    }

    private val insideRectF = RectF()
    private val insidePaint = Paint().apply {
        style = Paint.Style.FILL
    }
    private val pointBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_exam_score_progress_point)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The stroke is centred on this path, so insetting by half the 28dp width keeps it inside
        // the view bounds. The 14dp progress stroke shares the same path, so it runs down the
        // middle of the white band.
        progressRectF.set(
            progressBgStrokeWidth / 2,
            progressBgStrokeWidth / 2,
            w - progressBgStrokeWidth / 2,
            h - progressBgStrokeWidth / 2
        )
        // Inset by the full background stroke so the filled centre meets the ring's inner edge
        // rather than lying under it.
        insideRectF.set(
            progressBgStrokeWidth,
            progressBgStrokeWidth,
            w - progressBgStrokeWidth,
            h - progressBgStrokeWidth
        )
        // The vertical gradient spans exactly the inner rectangle, so its two colours land at the
        // top and bottom of the filled centre.
        insidePaint.shader = LinearGradient(
            0f, progressBgStrokeWidth, 0f, h - progressBgStrokeWidth,
            Color.parseColor("#ECF6FF"), Color.parseColor("#FFFFFF"), Shader.TileMode.CLAMP
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 背景
        canvas.drawArc(progressRectF, startAngle, sweepAngle, false, progressBgPaint)
        // 进度背景
        progressPaint.color = Color.parseColor("#F5F9FF")
        canvas.drawArc(progressRectF, startAngle, sweepAngle, false, progressPaint)
        // 进度
        progressPaint.color = Color.parseColor("#2066FF")
        canvas.drawArc(progressRectF, startAngle, progressAngle, false, progressPaint)
        // 中间圆形
        canvas.drawArc(insideRectF, startAngle, sweepAngle, false, insidePaint)
        // With no progress there is no arc end to mark, so the dot is skipped.
        if (progressAngle == 0F) return
        // 小圆点
        val currentAngle = Math.toRadians((startAngle + progressAngle).toDouble())
        val radius = progressRectF.width() / 2f
        val centerX = progressRectF.centerX()
        val centerY = progressRectF.centerY()
        val pointX = centerX + radius * cos(currentAngle).toFloat()
        val pointY = centerY + radius * sin(currentAngle).toFloat()
        // The bitmap is offset by half its size so that its centre, not its corner, sits on the
        // computed point.
        canvas.drawBitmap(pointBitmap, pointX - pointBitmap.width / 2f, pointY - pointBitmap.height / 2f, null)
    }

    fun setProgress(progress: Int, max: Int = 100) {
        if (progress > 0) {
            // For example, progress 40 of 100 gives 270 * 40 / 100 = 108 degrees; because
            // sweepAngle is a float, the division keeps fractions. Zero or negative progress resets
            // the angle to zero.
            progressAngle = sweepAngle * progress / max
        } else {
            progressAngle = 0f
        }
        invalidate()
    }
}

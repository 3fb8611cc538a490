/*
 * Radar chart of the AI writing correction (作文各维度得分): concentric circles as the grid, one
 * spoke per RadarItem with its label at the rim, and the filled polygon of value / maxValue.
 */
package com.elrelio.logic.module.question_v2.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Draws a radar chart from a list of RadarItem. It shows four concentric grid circles and one
 * spoke per item, starting at the top and going clockwise, with each item's label just outside the
 * rim. A polygon joins one vertex per spoke at value / maxValue of the radius, and is filled and
 * then outlined. setData swaps the list and invalidates the view. onDraw computes every position
 * from the current size on each draw, so nothing is cached between frames.
 */
class CircularRadarChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var data: List<RadarItem> = emptyList()

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#FFDDE3EE")
        // Stroke widths and text size scale with the display: the grid is 1 dp, the outline 2 dp,
        // and the labels 12 sp.
        strokeWidth = resources.displayMetrics.density
    }
    private val areaPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#663D7BF7")
    }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#FF3D7BF7")
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF333333")
        textSize = 12 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }

    fun setData(list: List<RadarItem>) {
        data = list
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val n = data.size
        // A polygon needs at least three vertices, so an empty list or one with one or two items
        // leaves the view blank.
        if (n < 3) return
        val cx = width / 2f
        val cy = height / 2f
        // Two text sizes are kept free so the labels fit outside the rim. For example, a 300×200
        // px view with 36 px text gives 100 − 72 = 28 px; a view too small for the labels gets a
        // radius ≤ 0 and draws nothing.
        val radius = min(width, height) / 2f - textPaint.textSize * 2
        if (radius <= 0) return
        // Rings sit at 1/4, 2/4, 3/4 and the full radius.
        for (ring in 1..4) canvas.drawCircle(cx, cy, radius * ring / 4, gridPaint)
        val path = Path()
        // The angle starts at −π/2 (straight up) and steps 2π/n. Screen y grows downward, so the
        // items run clockwise; for n = 4 they land at top, right, bottom and left.
        data.forEachIndexed { i, item ->
            val angle = -Math.PI / 2 + 2 * Math.PI * i / n
            val ex = cx + (radius * cos(angle)).toFloat()
            val ey = cy + (radius * sin(angle)).toFloat()
            canvas.drawLine(cx, cy, ex, ey, gridPaint)
            // The ratio is clamped to 0..1 and a maxValue of 0 or less puts the vertex at the
            // center. For example, value 15 of maxValue 20 puts the vertex at 0.75 of the radius.
            val ratio = if (item.maxValue > 0) (item.value / item.maxValue).coerceIn(0f, 1f) else 0f
            val px = cx + (radius * ratio * cos(angle)).toFloat()
            val py = cy + (radius * ratio * sin(angle)).toFloat()
            // The first vertex starts the path and each later one extends it.
            if (i == 0) path.moveTo(px, py) else path.lineTo(px, py)
            val lx = cx + ((radius + textPaint.textSize) * cos(angle)).toFloat()
            // The label sits one text size beyond the rim. Adding a third of the text size moves
            // the baseline down so the text roughly centers on the spoke's end, because drawText
            // takes y as the baseline.
            val ly = cy + ((radius + textPaint.textSize) * sin(angle)).toFloat() + textPaint.textSize / 3
            canvas.drawText(item.label, lx, ly, textPaint)
        }
        // Closing joins the last vertex back to the first. The fill is drawn before the stroke so
        // the outline stays on top.
        path.close()
        canvas.drawPath(path, areaPaint)
        canvas.drawPath(path, linePaint)
    }
}

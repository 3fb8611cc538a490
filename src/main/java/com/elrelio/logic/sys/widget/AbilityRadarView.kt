/*
 * Radar chart of ability dimensions: one axis per item, a grid of concentric polygons, the target
 * (backgroundValue) area under the current (value) area, each scaled by the item's maxValue, and
 * the item labels around it. Tapping a label selects that dimension, highlights it and reports it
 * through the listener set by setOnItemSelectedListener. The first item starts selected.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

class AbilityRadarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Items in axis order: item i is drawn on the axis at angle(i), and the same index is what the
     * listener receives as the selected position.
     */
    private val items = ArrayList<RadarAbilityItem>()
    /**
     * Index into items of the highlighted label. setData resets it to 0, and only a label tap in
     * onTouchEvent moves it.
     */
    private var selected = 0
    private var onItemSelected: ((Int, RadarAbilityItem) -> Unit)? = null

    private val density = resources.displayMetrics.density
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
        color = 0xFFDDE3EE.toInt()
    }
    private val targetPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x33FF8A3D }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x663D7BF7 }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 12 * density
        textAlign = Paint.Align.CENTER
    }
    private val path = Path()

    fun setData(list: List<RadarAbilityItem>) {
        items.clear()
        items.addAll(list)
        selected = 0
        invalidate()
    }

    fun setOnItemSelectedListener(listener: (Int, RadarAbilityItem) -> Unit) {
        onItemSelected = listener
    }

    /**
     * Half the shorter side minus 36dp, which leaves room for the labels drawn 18dp outside the
     * outer ring. For example, a 300×400 px view at density 2 gives 150 - 72 = 78 px.
     */
    private val radius get() = min(width, height) / 2f - 36 * density

    /**
     * Axis 0 points straight up (-π/2), and the axes after it go clockwise because screen y grows
     * downward. With 4 items, i = 1 gives 2π·1/4 - π/2 = 0, so it points right, then bottom, then
     * left.
     */
    private fun angle(i: Int) = Math.PI * 2 * i / items.size - Math.PI / 2

    private fun pointX(i: Int, r: Float) = width / 2f + r * cos(angle(i)).toFloat()

    private fun pointY(i: Int, r: Float) = height / 2f + r * sin(angle(i)).toFloat()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Fewer than three points cannot form a polygon, so nothing is drawn. onTouchEvent applies
        // the same guard so taps are ignored too.
        if (items.size < 3) return
        val r = radius
        // Four grid rings, at 1/4, 2/4, 3/4 and 4/4 of the radius.
        for (level in 1..4) drawPolygon(canvas, gridPaint) { r * level / 4 }
        items.indices.forEach { canvas.drawLine(width / 2f, height / 2f, pointX(it, r), pointY(it, r), gridPaint) }
        // The target area is drawn before the value area, so the value area is painted on top of
        // it.
        drawPolygon(canvas, targetPaint) { r * ratio(items[it].backgroundValue, items[it].maxValue) }
        drawPolygon(canvas, valuePaint) { r * ratio(items[it].value, items[it].maxValue) }
        items.forEachIndexed { i, item ->
            labelPaint.color = if (i == selected) 0xFF3D7BF7.toInt() else 0xFF333333.toInt()
            // Labels sit 18dp beyond the outer ring. Their baseline is moved down by a third of
            // the text size so the centred text lies roughly on the axis end.
            val lr = r + 18 * density
            canvas.drawText(item.label, pointX(i, lr), pointY(i, lr) + labelPaint.textSize / 3, labelPaint)
        }
    }

    /**
     * A non-positive max gives 0, which avoids dividing by zero. The result is clamped to [0, 1]
     * so an area never passes the outer ring. For example, 30/120 gives 0.25 and 150/100 gives 1.
     */
    private fun ratio(value: Float, max: Float) = if (max <= 0f) 0f else (value / max).coerceIn(0f, 1f)

    /**
     * r maps an item index to that vertex's distance from the centre. The shared path is reset
     * first so each call draws only its own polygon.
     */
    private fun drawPolygon(canvas: Canvas, paint: Paint, r: (Int) -> Float) {
        path.reset()
        items.indices.forEach {
            if (it == 0) path.moveTo(pointX(it, r(it)), pointY(it, r(it))) else path.lineTo(pointX(it, r(it)), pointY(it, r(it)))
        }
        path.close()
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false with too few items lets the touch pass on to views underneath.
        if (items.size < 3) return false
        if (event.action == MotionEvent.ACTION_UP) {
            val lr = radius + 18 * density
            // Picks the label whose centre is nearest the lift-off point. That label is accepted
            // only if the point is within 40dp of it.
            val hit = items.indices.minByOrNull { hypot(event.x - pointX(it, lr), event.y - pointY(it, lr)) }
            if (hit != null && hypot(event.x - pointX(hit, lr), event.y - pointY(hit, lr)) < 40 * density) {
                selected = hit
                invalidate()
                onItemSelected?.invoke(hit, items[hit])
            }
        }
        // Every event is consumed, including ACTION_DOWN; without that, the ACTION_UP that does
        // the selecting would never arrive.
        return true
    }
}

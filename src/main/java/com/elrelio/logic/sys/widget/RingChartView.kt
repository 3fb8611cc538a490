/*
 * Draws a ring chart in which each RingBean gets an arc proportional to its count, with a gap of
 * gapWidth px between neighbouring arcs, starting at 12 o'clock and running clockwise. addRings
 * adds rings and clearRings removes them, and both trigger a redraw; the layout preview shows
 * three sample rings.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.elneren.common.ext.color
import com.elneren.common.ext.dimen
import com.elrelio.logic.R
import kotlin.math.PI
import kotlin.math.min

/**
 * 饼状图
 */
class RingChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private var gapWidth: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, context.resources.displayMetrics)
    private val rings = mutableListOf<RingBean>()
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
    }

    fun setGapWidth(gapWidth: Float) {
        this.gapWidth = gapWidth
        invalidate()
    }

    fun clearRings() {
        rings.clear()
        invalidate()
    }

    fun addRings(vararg ringBean: RingBean) {
        // Rings with a count of zero or less are dropped, so they take neither an arc nor a gap.
        ringBean.filter { it.ringCount > 0 }.forEach { bean ->
            rings.add(bean)
        }
        invalidate()
    }

    private val totalCount: Int get() = rings.sumOf { it.ringCount }

    init {
        if (isInEditMode) {
            val ringWidth = context.dimen(R.dimen.dp_10).toInt()
            addRings(
                RingBean(112, ringWidth, context.color(R.color.colorQuesRandomChartRightColor)),
                RingBean(48, ringWidth, context.color(R.color.colorQuesRandomChartWrongColor)),
                RingBean(187, ringWidth, context.color(R.color.colorQuesRandomChartNotDoColor))
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        val totalRing = totalCount
        if (totalRing == 0) return
        canvas.translate(width * 0.5f, height * 0.5f)

        var startAngle = -90f
        val radius = min(width, height) * 0.5f
        // px to degree
        val tR = 360f * gapWidth / (2f * PI * radius).toFloat() // 空隙角度
        // A closed ring with n arcs has n gaps, but a single ring gets no gap and fills the full
        // circle.
        val gapCount = if (rings.size > 1) rings.size else 0
        if (gapCount > 0) {
            // Shifting by half a gap centres the gap between the last and first arcs on the top.
            startAngle += tR * 0.5f
        }
        val degreeCount = 360f - gapCount * tR // 环总角度
        rings.forEach { ring ->
            paint.color = ring.ringColor
            paint.strokeWidth = min(radius, ring.ringWidth.toFloat())
            // The stroke is centred on the arc, so insetting by half the ring width keeps the
            // ring's outer edge on the view's edge.
            val coverRadius = radius - ring.ringWidth * 0.5f
            // For example, counts 112, 48 and 187 (total 347) with three gaps of 1.72° (3px at
            // radius 100) share 354.84°, so the first arc sweeps about 114.5°.
            val sweep = ring.ringCount * degreeCount / totalRing
            canvas.drawArc(-coverRadius, -coverRadius, coverRadius, coverRadius, startAngle, sweep, false, paint)
            startAngle += sweep + tR
        }
    }

    /**
     * @param ringWidth px
     */
    data class RingBean(val ringCount: Int, val ringWidth: Int, val ringColor: Int)
}

/*
 * Thumb of the course audio seek bar: a solid theme-coloured dot that, while loading, carries a
 * white arc turning around it.
 */
package com.elrelio.logic.sys.courseaudio

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elrelio.logic.R

/**
 * The alpha and colour filter handed to this drawable reach only the dot's paint; the loading arc
 * keeps its own colour and opacity.
 */
class SeekThumbDrawable(context: Context) : Drawable() {

    /**
     * The intrinsic width and height are both this value, so a seek bar that asks for them gets a
     * square thumb.
     */
    private val size = 16.dp
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = color(context, R.color.mba_theme_normal_color)
    }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = color(context, R.color.colorWhite)
        style = Paint.Style.STROKE
        strokeWidth = 2.dp.toFloat()
    }
    private val arcRect = RectF()
    private var loading = false

    fun setLoading(isLoading: Boolean) {
        loading = isLoading
        invalidateSelf()
    }

    override fun getIntrinsicWidth() = size

    override fun getIntrinsicHeight() = size

    override fun draw(canvas: Canvas) {
        // The radius comes from the shorter side, so bounds that are not square still give a round
        // dot. For example, 40×32 bounds give a radius of 16 around the exact centre.
        val r = bounds.width().coerceAtMost(bounds.height()) / 2f
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), r, dotPaint)
        if (loading) {
            // An inset of 1.5 stroke widths keeps the arc and half of its stroke inside the dot;
            // with a 2dp stroke the arc's box shrinks by 3dp on each side.
            val inset = arcPaint.strokeWidth * 1.5f
            arcRect.set(bounds.exactCenterX() - r + inset, bounds.exactCenterY() - r + inset,
                bounds.exactCenterX() + r - inset, bounds.exactCenterY() + r - inset)
            // 一圈 1 秒
            val start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000
            // The arc sweeps 270°, leaving a 90° gap that turns with time. At 250 ms into the
            // second, start is 90°, so the arc runs from 90° round to 360°.
            canvas.drawArc(arcRect, start, 270f, false, arcPaint)
            // While loading, each draw queues another invalidate about 16 ms later, which keeps
            // the arc moving. After setLoading(false), the next draw queues nothing and the
            // animation stops.
            scheduleSelf({ invalidateSelf() }, SystemClock.uptimeMillis() + 16)
        }
    }

    override fun setAlpha(alpha: Int) {
        dotPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        dotPaint.colorFilter = colorFilter
    }

    /**
     * The opacity is always TRANSLUCENT, because the corners outside the round dot are left
     * transparent.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

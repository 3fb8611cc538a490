/*
 * A flat rounded progress bar: a light track with the filled part drawn over it in proportion
 * progress / max (nothing filled while max is 0).
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CustomizeProgressBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Stays 0 until setMax is called, and while it is 0 only the track is drawn.
     */
    private var max = 0
    private var progress = 0
    private val rect = RectF()
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFEDEFF5.toInt() }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF3D7BF7.toInt() }

    fun setMax(max: Int) {
        this.max = max
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A corner radius of half the height gives both ends a full semicircle.
        val radius = height / 2f
        // The rect is reset to the full view on every draw, because the fill step below narrows
        // its right edge.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        if (max <= 0 || progress <= 0) return
        // Progress is capped at max so the fill never passes the track. For example, width 200,
        // progress 3 and max 4 give right = 600 / 4f = 150.
        rect.right = width * progress.coerceAtMost(max) / max.toFloat()
        canvas.drawRoundRect(rect, radius, radius, progressPaint)
    }
}

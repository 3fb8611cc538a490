/*
 * Draws a circular gauge: a gradient-filled disc, a white 270° ring, a light grey track on the
 * same path, and a coloured arc whose length shows the score. onSizeChanged computes the arc
 * bounds and builds both gradients from the view size. setScore turns a score into an angle and
 * redraws. All arcs start at 135°, so the gap of 90° sits at the bottom.
 */
package com.elrelio.logic.module.question_v2.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withRotation
import com.elneren.common.ext.color
import com.elneren.common.ext.getDpFloat
import com.elrelio.logic.R
import kotlin.math.min

class KnowledgeStudyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(
    context, attrs, defStyleAttr
) {

    private var outerCircleStroke = getDpFloat(28f)
    private var outerCircleRect = RectF()
    private var progressBgStroke = getDpFloat(16f)
    private var progressBgCircleRect = RectF()
    private var centerX = 0f
    /**
     * Sweep of the progress arc in degrees, derived by setScore from score / max.
     */
    private var progressAngle = 0f // 0～270

    private val outerPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = outerCircleStroke
        style = Paint.Style.STROKE
        color = Color.WHITE
    }

    private val progressBgPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = progressBgStroke
        style = Paint.Style.STROKE
        color = Color.parseColor("#F6F6F6")
    }

    private val progressPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = progressBgStroke
        style = Paint.Style.STROKE
        color = Color.parseColor("#F6F6F6")
    }

    private val insidePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Half of the smaller side, used as both the x and the y of the disc centre.
        centerX = min(w, h) / 2F
        // Insetting by half the stroke keeps the thick ring inside the view, and the extra 10dp
        // inset leaves a margin around it.
        outerCircleRect.set(
            outerCircleStroke / 2f,
            outerCircleStroke / 2f,
            centerX * 2f - outerCircleStroke / 2f,
            centerX * 2f - outerCircleStroke / 2f
        )
        outerCircleRect.inset(getDpFloat(10f), getDpFloat(10f))
        // This is the same RectF object rather than a copy, so the track and the progress arc
        // follow the outer ring's path.
        progressBgCircleRect = outerCircleRect

        // A SweepGradient starts at 0° (three o'clock). onDraw rotates the canvas by 135° before
        // drawing, so the colour ramp begins where the arc begins.
        progressPaint.shader = SweepGradient(
            progressBgCircleRect.centerX(),
            progressBgCircleRect.centerY(),
            Color.parseColor("#7FCAFF"), color(context, R.color.colorTheme)
        )
        // Runs diagonally from the top-left corner across the disc's diameter, from light grey to
        // white.
        insidePaint.shader = LinearGradient(
            0f,
            0f,
            (centerX - outerCircleStroke) * 2f,
            (centerX - outerCircleStroke) * 2f,
            Color.parseColor("#F2F2F2"),
            Color.parseColor("#FFFFFF"),
            Shader.TileMode.CLAMP
        )
    }

    fun setScore(score: Int, max: Int = 100) {
        // For example, score 50 with max 100 gives 0.5 × 270 = 135°.
        progressAngle = (score.toFloat() / max) * 270f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(centerX, centerX, centerX - outerCircleStroke, insidePaint)
        canvas.drawArc(outerCircleRect, 135f, 270f, false, outerPaint)
        canvas.drawArc(progressBgCircleRect, 135f, 270f, false, progressBgPaint)
        val cx = progressBgCircleRect.centerX()
        val cy = progressBgCircleRect.centerY()
        // The progress arc is drawn from 0° on a canvas rotated by 135°, which matches the track's
        // start while keeping the sweep gradient aligned with it.
        canvas.withRotation(135f, cx, cy) {

            drawArc(progressBgCircleRect, 0f, progressAngle, false, progressPaint)
        }
    }
}

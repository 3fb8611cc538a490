/*
 * Draws bare message text with an outline: a stroke pass in textStrokeColor, then a fill pass in
 * textColor, sized to the measured text width and the full font height.
 */
package com.elrelio.logic.module.fastlive.view

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint

class MsgStylePlainText(model: MsgStyleModel) : MsgViewStyleProxy(model) {
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1f
        // A textSize of 0 falls back to 36 px for the outline.
        textSize = if (model.textSize != 0f) model.textSize else 36f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    override fun measureView(viewWidth: Int, viewHeight: Int, paint: TextPaint?) {
        textPaint.setColor(model.textColor)
        strokePaint.color = model.textStrokeColor
        val fontMetrics = textPaint.fontMetrics
        overallWidth = textPaint.measureText(model.content)
        overallHeight = fontMetrics.bottom - fontMetrics.top
    }

    override fun drawView(
        canvas: Canvas,
        drawLeft: Float,
        drawTop: Float
    ) {
        // Centers the text vertically in overallHeight: half the height, plus half of the
        // descent-to-ascent span, minus the descent.
        val baseY = drawTop + overallHeight * 0.5f + (textPaint.fontMetrics.descent - textPaint.fontMetrics.ascent) / 2 - textPaint.fontMetrics.descent
        // The stroke is drawn first so the fill covers its inner half, leaving a thin outline
        // outside the glyphs.
        canvas.drawText(model.content, drawLeft, baseY, strokePaint)
        canvas.drawText(model.content, drawLeft, baseY, textPaint)
    }
}

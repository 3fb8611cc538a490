/*
 * Draws a span of text as a padded, rounded, colored badge in place of its normal rendering.
 * getSize reserves the padded width and line height, and draw paints the background and then the
 * text.
 */
package com.elrelio.logic.module.fastlive.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/**
 * 用户角色样式
 */
class UserRoleSpan(
    private val paddingH: Int,
    private val paddingV: Int,
    private val radius: Int,
    private val textColor: Int,
    private val bgColor: Int
) : ReplacementSpan() {

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        if (text == null || text.isEmpty()) return 0
        val fontMetrics = paint.fontMetrics
        // Widening the font metrics by paddingV makes the line tall enough for the badge.
        if (fm != null) {
            fm.ascent = fontMetrics.ascent.toInt() - paddingV
            fm.top = fontMetrics.top.toInt() - paddingV
            fm.descent = fontMetrics.descent.toInt() + paddingV
            fm.bottom = fontMetrics.bottom.toInt() + paddingV
        }

        // For example, 40px of text with paddingH 8 reserves 56px.
        return paint.measureText(text, start, end).toInt() + paddingH * 2
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        if (text == null || text.isEmpty()) return
        val textWidth = paint.measureText(text, start, end)
        // The paint is shared with the surrounding text, so its color and style are saved here and
        // restored after drawing.
        val textSize = paint.color
        val style = paint.style

        //画背景
        paint.color = bgColor
        paint.style = Paint.Style.FILL
        val fontMetricsInt = paint.fontMetricsInt
        // The badge runs from ascent to descent around baseline y, and horizontally from x across
        // the padded width.
        val rectTop = fontMetricsInt.ascent.toFloat() + y
        val rectRight = x + textWidth + paddingH * 2
        val rectBot = fontMetricsInt.descent.toFloat() + y
        canvas.drawRoundRect(x, rectTop, rectRight, rectBot, radius.toFloat(), radius.toFloat(), paint)

        paint.color = textColor
        paint.style = style
        // The text starts paddingH in from the badge's left edge.
        canvas.drawText(text, start, end, x + paddingH, y.toFloat(), paint)

        paint.color = textSize
    }
}

/*
 * Renders a label as a rounded, filled and outlined pill image so it can sit inline in text as a
 * span. Each getDrawable call measures the text with its own paint and sizes a bitmap to the text
 * plus padding. It then paints the fill, the border and the text onto that bitmap and wraps it in
 * a drawable whose bounds equal the bitmap, which DynamicDrawableSpan uses as the span's size.
 */
package com.elrelio.logic.module.discover.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan

import com.elneren.common.ext.getDp
import com.elneren.common.ext.getDpFloat
import com.elneren.common.ext.getSpFloat

import kotlin.math.ceil

class RoundBackgroundSpan(val text: String, val context: Context) :
    DynamicDrawableSpan(ALIGN_CENTER) {
    private val bgColor = Color.parseColor("#FFFEF2E8")
    private val textColor = Color.parseColor("#FFF0782D")
    private val borderColor = Color.parseColor("#FFF0782D")
    private val borderWidth = 0.5f.getDpFloat()
    private val radius = 4.0f.getDpFloat()
    private val paddingH = 6.getDp()
    private val paddingV = 1.getDp()
    private val textSize = 10.0f.getSpFloat()

    override fun getDrawable(): Drawable {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textSize = this@RoundBackgroundSpan.textSize
            textAlign = Paint.Align.LEFT
        }
        val textWidth = paint.measureText(text)
        val fm = paint.fontMetrics
        // Ascent is negative, so descent minus ascent is the full glyph height; ascent -20 and
        // descent 5 give 25, rounded up so the bitmap never clips a fractional pixel.
        val textHeight = ceil(fm.descent.toDouble() - fm.ascent).toFloat()
        val width = (textWidth + paddingH * 2)
        val height = (textHeight + paddingV * 2)
        // Sizes are truncated to whole pixels; even empty text yields a bitmap twice paddingH
        // wide, so neither dimension is zero.
        val bitmap = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val rect = RectF(0f, 0f, width, height)
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = bgColor
            style = Paint.Style.FILL
        }
        canvas.drawRoundRect(rect, radius, radius, bgPaint)
        if (borderWidth > 0f) {
            val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = borderColor
                style = Paint.Style.STROKE
                strokeWidth = borderWidth
            }
            // A stroke is centred on its path, so insetting the rectangle by half the stroke width
            // keeps the whole border inside the bitmap instead of cutting off its outer half.
            val half = borderWidth / 2
            val r2 = RectF(half, half, width - half, height - half)
            canvas.drawRoundRect(r2, radius, radius, borderPaint)
        }
        // Baseline that centers the text vertically within the bitmap
        val baseline =  height / 2 - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(text, paddingH.toFloat(), baseline, paint)
        return BitmapDrawable(context.applicationContext.resources, bitmap).apply {
            setBounds(0, 0, bitmap.width, bitmap.height)
        }
    }
}

/*
 * Renders a text string into a fixed-style rounded tag and returns it as a BitmapDrawable. The
 * bitmap size is derived from the measured text plus padding. Drawing happens in order: the
 * background fill first, then the inset border, then the text centred vertically on its baseline.
 * The drawable's bounds are already set to the bitmap size, so a caller can draw it without sizing
 * it first.
 */
@file:JvmName("NewsAdapterKt")

package com.elrelio.logic.module.discover.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.TypedValue
import androidx.core.graphics.createBitmap
import androidx.core.graphics.toColorInt
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getDpFloat

fun createTagDrawable(context: Context, text: String): Drawable {
    val bgColor = "#FFFEF2E8".toColorInt()
    val borderColor = "#FFF0782D".toColorInt()
    val textColor = "#FFF0782D".toColorInt()
    val borderWidth = 0.5f.getDpFloat()
    val radius = 4f.getDpFloat()
    val paddingHorizontal = 6.getDp()
    val paddingVertical = 1.getDp()

    val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    paint.textSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, 12F,
        context.resources.displayMetrics
    )
    paint.color = textColor
    paint.textAlign = Paint.Align.LEFT

    val fontMetrics = paint.fontMetrics
    val textWidth = paint.measureText(text)
    // The ascent is negative, so this is the full glyph box. For an ascent of -30 and a descent of
    // 8, the height is 38.
    val textHeight = fontMetrics.descent - fontMetrics.ascent

    // Truncated toward zero. For example, a text width of 50.6 plus 18 of padding gives 86.
    val tagWidth = (textWidth + 2 * paddingHorizontal).toInt()
    val tagHeight = (textHeight + 2 * paddingVertical).toInt()

    val bitmap = createBitmap(tagWidth, tagHeight)
    val canvas = Canvas(bitmap)

    val rectF = RectF(0f, 0f, tagWidth.toFloat(), tagHeight.toFloat())
    val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    bgPaint.color = bgColor
    canvas.drawRoundRect(rectF, radius, radius, bgPaint)

    // Inset by half the stroke width, since a stroke is centred on its path. This keeps the whole
    // border inside the bitmap and over the filled background.
    if (borderWidth > 0) {
        val halfBorder = borderWidth / 2
        val borderRect = RectF(
            rectF.left + halfBorder,
            rectF.top + halfBorder,
            rectF.right - halfBorder,
            rectF.bottom - halfBorder
        )
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = borderWidth
        paint.color = borderColor
        canvas.drawRoundRect(borderRect, radius, radius, paint)
        paint.style = Paint.Style.FILL
    }

    val textX = paddingHorizontal.toFloat()
    // Moves the baseline so that the glyph box is centred. With tagHeight 44, ascent -30 and
    // descent 8, this gives 22 - (-11) = 33.
    val textY = tagHeight / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2
    canvas.drawText(text, textX, textY, paint)

    // Bounds match the bitmap size, so drawing it needs no further setBounds call.
    return BitmapDrawable(context.resources, bitmap).apply {
        setBounds(0, 0, tagWidth, tagHeight)
    }
}

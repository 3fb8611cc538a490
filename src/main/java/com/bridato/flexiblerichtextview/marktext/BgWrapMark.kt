/*
 * Fills a rectangle in the mark's color behind a marked run, using the run's ascent and descent as
 * the vertical bounds instead of the line box.
 */
package com.bridato.flexiblerichtextview.marktext

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint

class BgWrapMark(textInfo: TextMark.TextInfo, markInfo: TextMark.MarkInfo) : TextMark(textInfo, markInfo) {
    @SuppressLint("DrawAllocation")
    override fun draw(canvas: Canvas, paint: Paint) {
        val left = textInfo.startX
        // The ascent and descent values in textInfo are used directly as y coordinates, so the
        // fill follows the glyph height.
        val top = textInfo.ascent
        val right = textInfo.endX
        val bottom = textInfo.descent
        paint.color = markInfo.color
        paint.style = Paint.Style.FILL
        canvas.drawRect(left, top, right, bottom, paint)
    }
}

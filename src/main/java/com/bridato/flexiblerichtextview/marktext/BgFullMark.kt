/*
 * Fills a solid rectangle in the mark's color behind a marked run, covering the run's whole line
 * box from top to bottom.
 */
package com.bridato.flexiblerichtextview.marktext

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint

class BgFullMark(textInfo: TextMark.TextInfo, markInfo: TextMark.MarkInfo) : TextMark(textInfo, markInfo) {
    @SuppressLint("DrawAllocation")
    override fun draw(canvas: Canvas, paint: Paint) {
        // Horizontal extent is the run's own start and end x, so only the marked text is covered.
        val left = textInfo.startX
        val top = textInfo.top
        val right = textInfo.endX
        val bottom = textInfo.bottom
        paint.color = markInfo.color
        paint.style = Paint.Style.FILL
        canvas.drawRect(left, top, right, bottom, paint)
    }

}

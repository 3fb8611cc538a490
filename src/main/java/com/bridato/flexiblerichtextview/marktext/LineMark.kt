/*
 * Draws a line in the mark's color under a marked run, along its baseline from startX to endX.
 */
package com.bridato.flexiblerichtextview.marktext

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint

class LineMark(textInfo: TextMark.TextInfo, markInfo: TextMark.MarkInfo) : TextMark(textInfo, markInfo) {
    @SuppressLint("DrawAllocation")
    override fun draw(canvas: Canvas, paint: Paint) {
        val startX = textInfo.startX
        val startY = textInfo.baseLine
        val endX = textInfo.endX
        // Both ends share the baseline y, so the line is always horizontal, with whatever stroke
        // width the given paint carries.
        val endY = textInfo.baseLine
        paint.color = markInfo.color
        canvas.drawLine(startX, startY, endX, endY, paint)
    }

}

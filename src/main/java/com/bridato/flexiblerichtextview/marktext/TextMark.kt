/*
 * Holds one mark over a text range: TextInfo keeps the character offsets and the line's pixel
 * geometry, MarkInfo keeps the color, and subclasses override draw to paint it.
 */
package com.bridato.flexiblerichtextview.marktext

import android.graphics.Canvas
import android.graphics.Paint

open class TextMark(
    val textInfo: TextInfo,
    val markInfo: MarkInfo
) {
    open fun draw(canvas: Canvas, paint: Paint) {}

    data class TextInfo(
        var offsetStart: Int,
        var offsetEnd: Int,
        var startX: Float,
        var endX: Float,
        var top:Float,
        var ascent: Float,
        var baseLine: Float,
        var descent: Float,
        var bottom:Float
    )

    data class MarkInfo(
        var color: Int = 0
    )
}

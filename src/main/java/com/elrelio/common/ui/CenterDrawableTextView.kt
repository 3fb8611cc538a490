/*
 * A TextView whose start (or top) compound drawable is drawn next to the text, with drawable and
 * text centred together in the view instead of the drawable sitting at the view's edge.
 */
package com.elrelio.common.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CenterDrawableTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        val drawables = compoundDrawablesRelative
        val start = drawables[0]
        val top = drawables[1]
        if (start != null) {
            val textWidth = paint.measureText(text.toString())
            val contentWidth = textWidth + compoundDrawablePadding + start.intrinsicWidth
            canvas.save()
            canvas.translate((width - contentWidth - paddingLeft - paddingRight) / 2f, 0f)
            super.onDraw(canvas)
            canvas.restore()
            return
        }
        if (top != null) {
            val textHeight = lineHeight * lineCount
            val contentHeight = textHeight + compoundDrawablePadding + top.intrinsicHeight
            canvas.save()
            canvas.translate(0f, (height - contentHeight - paddingTop - paddingBottom) / 2f)
            super.onDraw(canvas)
            canvas.restore()
            return
        }
        super.onDraw(canvas)
    }
}

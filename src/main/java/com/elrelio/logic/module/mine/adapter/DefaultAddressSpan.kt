/*
 * A ReplacementSpan that draws its text on a filled rounded rectangle in its own text colour, with
 * padding on every side. getSize adds the left and right padding to the measured width. It also
 * pushes the line's font metrics outward by the top and bottom padding so the line makes room.
 * draw fills the box, then draws the text, and puts back the paint colour and style it changed.
 */
package com.elrelio.logic.module.mine.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

class DefaultAddressSpan constructor(
    private val paddingTop:Int,
    private val paddingBottom:Int,
    private val paddingLeft:Int,
    private val paddingRight:Int,
    private val radius:Int,
    private val textColor:Int,
    private val bgColor:Int
): ReplacementSpan(){

    override fun getSize(
        paint: Paint,
        text: CharSequence?, start: Int, end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        if(text==null || text.isEmpty()){
            return 0
        }
        val f=paint.fontMetrics
        fm?.apply {
            // Ascent and top are negative above the baseline, so subtracting the padding raises
            // them. For example, an ascent of -20 with paddingTop 4 becomes -24.
            ascent=f.ascent.toInt()-paddingTop
            top=f.top.toInt()-paddingTop
            descent=f.descent.toInt()+paddingBottom
            bottom=f.bottom.toInt()+paddingBottom
        }
        // For example, text 40px wide with paddingLeft 6 and paddingRight 6 returns 52.
        return paint.measureText(text, start, end).toInt()+paddingLeft+paddingRight
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        if(text==null || text.isEmpty()){
            return
        }

        val textWidth = paint.measureText(text, start, end)

        val oldColor = paint.color
        val oldStyle = paint.style

        paint.apply {
            color = bgColor
            style = Paint.Style.FILL
        }

        val f=paint.fontMetricsInt
        // The box runs from the paint's own ascent to its own descent around baseline y. The top
        // and bottom padding therefore enlarge the line in getSize but not the drawn box.
        canvas.drawRoundRect(x,y+f.ascent.toFloat()
            ,x+textWidth+paddingLeft+paddingRight,y+f.descent.toFloat()
            ,radius.toFloat(),radius.toFloat(),paint)

        paint.apply { this.color=textColor;this.style = oldStyle }
        // The text starts paddingLeft in from x and sits on baseline y.
        canvas.drawText(text!!,start,end,x+paddingLeft,y.toFloat(),paint)

        paint.color = oldColor
    }
}

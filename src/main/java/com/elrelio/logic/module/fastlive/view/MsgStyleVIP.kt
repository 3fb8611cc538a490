/*
 * Draws a chat-message bubble as a rounded rectangle with a gradient fill and an outline. The
 * bubble sits marginTop below the given top, which leaves room above it for the icon drawn by the
 * base class. measureView must run first: it fills contentWidth and contextHeight through
 * calculateContentSize and sets overallWidth and overallHeight, which drawView and the gradient
 * read. Drawing goes shader, fill, stroke, text, then icon, so each layer covers the earlier ones.
 */
package com.elrelio.logic.module.fastlive.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.text.TextPaint

import com.elneren.common.ext.dpFloat

class MsgStyleVIP(model: MsgStyleModel) : MsgViewStyleProxy(model) {
    /**
     * The blue color has no visible effect, because drawView sets a gradient shader on this paint
     * before every fill.
     */
    private val bgPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL // 填充
            color = Color.BLUE
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        }
    }
    private val strokePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#FF9C621C")
            style = Paint.Style.STROKE //STROKE:绘制图形轮廓的画笔属性
            strokeWidth = 5f //设置画笔的宽度
            strokeCap = Paint.Cap.ROUND //圆形样式
            strokeJoin = Paint.Join.ROUND //结合处为圆弧
        }
    }
    private var marginTop = 10.dpFloat // ICON 拖出的距离
    private var cornerRadius = 8.dpFloat // 边角半径
    private val roundRectPath = Path()
    override fun measureView(viewWidth: Int, viewHeight: Int, paint: TextPaint?) {
        // An extWidth of 0 means only the horizontal padding, not the stroke, is taken from the
        // wrap width.
        calculateContentSize(viewWidth, 0f)

        // Width adds two full strokes but height adds only one; with padding p and the 5px stroke,
        // content width 100 gives 2p + 110.
        overallWidth = paddingHorizontal * 2 + contentWidth + (strokePaint.strokeWidth * 2)
        overallHeight = paddingVertical * 2 + contextHeight + marginTop + strokePaint.strokeWidth
        textPaint.color = Color.parseColor("#FFFFE1CA")
    }

    override fun drawView(canvas: Canvas, left: Float, top: Float) {
        setBackgroundColor(left, top)
        val strokeHalfWidth = strokePaint.strokeWidth * 0.5f
        // Insetting by half the stroke keeps the centred stroke inside overallWidth and below the
        // marginTop gap.
        val rectF = RectF(
            left + strokeHalfWidth,
            top + strokeHalfWidth + marginTop,
            left + overallWidth - strokeHalfWidth,
            top + overallHeight - strokeHalfWidth,
        )
        roundRectPath.reset()
        roundRectPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.drawPath(roundRectPath, bgPaint)
        canvas.drawPath(roundRectPath, strokePaint)
        drawContentText(canvas, marginTop, left, top)
        drawIconBitmap(canvas, roundRectPath, marginTop, left, top, left + overallWidth)
    }

    private fun setBackgroundColor(lefX: Float, leftY: Float) {
        val colors = intArrayOf(Color.parseColor("#FF793600"), Color.parseColor("#FF211B13"))
        bgPaint.shader = LinearGradient(
            lefX,
            leftY + marginTop + overallHeight * 0.5f,
            lefX + overallWidth,
            leftY + marginTop + overallHeight * 0.5f,
            colors,
            null,
            Shader.TileMode.CLAMP
        )
    }
}

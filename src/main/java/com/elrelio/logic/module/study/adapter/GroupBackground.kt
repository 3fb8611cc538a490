/*
 * Builds backgrounds for rows stacked into one card, where only the group's outer ends are
 * rounded. Both builders share corners, so they agree on which ends are rounded. of layers the
 * fill over a stroke-colored rectangle; strokeOverlay instead hides the borders between rows by
 * pushing them outside the drawing area.
 */
package com.elrelio.logic.module.study.adapter

import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable

import com.elneren.common.ext.dpFloat

/**
 * 课程组卡片背景：浅色底 + 0.5dp 描边 + 16dp 圆角。
 *
 * [of] 为描边与底色分层的实心背景；[strokeOverlay] 为只画描边的透明叠加层。
 */
object GroupBackground {

    private val CORNER = 16f.dpFloat
    private val STROKE_WIDTH = 0.5f.dpFloat
    private const val STROKE_COLOR = 0xFFC5D9FE.toInt() // 描边颜色
    private const val FILL_COLOR = 0xFFEEF4FF.toInt() // 卡片底色

    /** 描边 + 底色分层矩形；[isTop]/[isBottom] 控制该边是否为外露圆角端。 */
    fun of(isTop: Boolean, isBottom: Boolean): Drawable {
        val stroke = GradientDrawable().apply {
            setColor(STROKE_COLOR)
            cornerRadii = corners(isTop, isBottom)
        }
        val inner = GradientDrawable().apply {
            setColor(FILL_COLOR)
            cornerRadii = corners(isTop, isBottom)
        }
        return LayerDrawable(arrayOf(stroke, inner)).apply {
            // The fill is always inset on the left and right. On top and bottom it is inset only
            // at the group's ends, so adjoining rows meet with no line between them.
            val w = STROKE_WIDTH.toInt().coerceAtLeast(1)
            setLayerInset(
                1,
                w,
                if (isTop) w else 0,
                w,
                if (isBottom) w else 0
            )
        }
    }

    /** 按组外露边切圆角半径 [左上, 右上, 右下, 左下]。 */
    private fun corners(isTop: Boolean, isBottom: Boolean): FloatArray {
        val r = CORNER
        val top = if (isTop) r else 0f
        val bottom = if (isBottom) r else 0f
        // GradientDrawable expects an x and a y radius per corner, ordered top-left, top-right,
        // bottom-right, bottom-left. For example, isTop alone gives 16dp on the two top corners
        // and 0 on the two bottom corners.
        return floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
    }

    /**
     * 透明填充、仅描边的叠加层。
     *
     * 非首条的上边、非末条的下边用负 inset 把描边推出绘制区域，使组内中间项只显示左右描边。
     */
    fun strokeOverlay(isTop: Boolean, isBottom: Boolean): Drawable {
        val stroke = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            // The width is at least 1 pixel, so the border still draws when 0.5dp converts to 0.
            setStroke(STROKE_WIDTH.toInt().coerceAtLeast(1), STROKE_COLOR)
            cornerRadii = corners(isTop, isBottom)
        }
        // For example, a middle row with a 1px stroke gets insets of -1 on both top and bottom,
        // which places those border lines just outside the view's bounds.
        val visibleTopInset = if (isTop) 0 else -STROKE_WIDTH.toInt().coerceAtLeast(1)
        val visibleBottomInset = if (isBottom) 0 else -STROKE_WIDTH.toInt().coerceAtLeast(1)
        return object : LayerDrawable(arrayOf(stroke)) {
            // Reporting TRANSLUCENT tells the view system that the content beneath this layer must
            // still be drawn, since its fill is transparent.
            override fun getOpacity(): Int {
                return PixelFormat.TRANSLUCENT
            }
        }.apply {
            setLayerInset(0, 0, visibleTopInset, 0, visibleBottomInset)
        }
    }
}

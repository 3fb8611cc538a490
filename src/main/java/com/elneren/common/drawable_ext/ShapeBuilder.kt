/*
 * Builds a GradientDrawable step by step; every step returns the builder, and build() makes a new
 * drawable each time. Radii and stroke widths are dp unless isDp is false (then px). Four radii go
 * top-left, top-right, bottom-left, bottom-right (tl, tr, bl, br; the ones left out are 0, so two
 * radii round only the top corners). Colours are
 * a colour resource id (solid, stroke, gradient), a "#RRGGBB"/"#AARRGGBB" string, or a colour int
 * (solidInt, strokeInt).
 */
package com.elneren.common.drawable_ext

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

class ShapeBuilder : DrawableBuilder {
    private var shape = Shape.RECTANGLE
    private var radii: FloatArray? = null
    @ColorInt private var solidColor: Int? = null
    @ColorInt private var strokeColor = Color.TRANSPARENT
    private var strokeWidth = 0
    private var orientation: GradientDrawable.Orientation? = null
    private var gradientColors: IntArray? = null

    private fun px(value: Number, isDp: Boolean): Float =
        if (isDp) value.toFloat() * DrawableBuilder.cxt().resources.displayMetrics.density else value.toFloat()

    @ColorInt
    private fun colorOf(@ColorRes res: Int) = ContextCompat.getColor(DrawableBuilder.cxt(), res)

    fun shape(shape: Shape) = apply { this.shape = shape }

    fun corner(radius: Number) = corner(radius, true)

    fun corner(radius: Number, isDp: Boolean) = corner(radius, radius, radius, radius, isDp)

    fun corner(tl: Number = 0, tr: Number = 0, bl: Number = 0, br: Number = 0, isDp: Boolean = true) = apply {
        // GradientDrawable takes the pairs clockwise from the top left.
        radii = floatArrayOf(px(tl, isDp), px(tl, isDp), px(tr, isDp), px(tr, isDp),
            px(br, isDp), px(br, isDp), px(bl, isDp), px(bl, isDp))
    }

    fun solid(@ColorRes colorRes: Int) = solidInt(colorOf(colorRes))

    fun solid(color: String?) = solidInt(Color.parseColor(color))

    fun solidInt(@ColorInt color: Int) = apply { solidColor = color }

    fun stroke(@ColorRes colorRes: Int, width: Float, isDp: Boolean = true) = strokeInt(colorOf(colorRes), width, isDp)

    fun stroke(color: String, width: Float, isDp: Boolean = true) = strokeInt(Color.parseColor(color), width, isDp)

    fun strokeInt(@ColorInt color: Int, width: Float, isDp: Boolean = true) = apply {
        strokeColor = color
        strokeWidth = px(width, isDp).toInt()
    }

    fun gradient(orientation: GradientDrawable.Orientation, startColor: String, endColor: String) =
        gradientInt(orientation, Color.parseColor(startColor), Color.parseColor(endColor))

    fun gradient(orientation: GradientDrawable.Orientation, @ColorRes startColorRes: Int, @ColorRes endColorRes: Int) =
        gradientInt(orientation, colorOf(startColorRes), colorOf(endColorRes))

    private fun gradientInt(orientation: GradientDrawable.Orientation, @ColorInt start: Int, @ColorInt end: Int) = apply {
        this.orientation = orientation
        gradientColors = intArrayOf(start, end)
    }

    override fun build(): Drawable = GradientDrawable().apply {
        shape = when (this@ShapeBuilder.shape) {
            Shape.RECTANGLE -> GradientDrawable.RECTANGLE
            Shape.OVAL -> GradientDrawable.OVAL
            Shape.LINE -> GradientDrawable.LINE
        }
        radii?.let { cornerRadii = it }
        gradientColors?.let {
            orientation = this@ShapeBuilder.orientation
            colors = it
        } ?: solidColor?.let { setColor(it) }
        if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
    }
}

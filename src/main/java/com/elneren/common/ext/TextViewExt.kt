/*
 * Adds null-tolerant TextView helpers for text colour, text width, clearing text, compound
 * drawables and sp text size. Every helper on a nullable receiver does nothing when the TextView
 * is null.
 */
package com.elneren.common.ext

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.ColorRes

fun TextView?.setTextColorRes(@ColorRes colorRes: Int): Unit? {
    // Returns null when the receiver is null, so callers can tell that nothing was applied.
    return this?.let { textView ->
        textView.setTextColor(textView.context.color(colorRes))
    }
}

fun TextView?.getTextWidth(): Int? {
    this?.let { textView ->
        val bounds = Rect()
        val text = textView.text.toString()
        val paint = textView.paint
        paint.getTextBounds(text, 0, text.length, bounds)
        // Left plus width is the right edge of the glyph bounds, measured with the view's own
        // Paint.
        return bounds.left + bounds.width()
    }
    return null
}

fun TextView?.clearText(): Unit? {
    return this?.setText("")
}


fun TextView?.drawableLeft(
    drawable: Drawable?,
    width: Int = drawable?.minimumWidth ?: 0,
    height: Int = drawable?.minimumHeight ?: 0
) {
    // setCompoundDrawables draws a drawable only within bounds it already has, so the bounds are
    // set first. Passing null for the other three sides removes any drawables already there.
    drawable?.setBounds(0, 0, width, height)
    this?.setCompoundDrawables(drawable, null, null, null)
}

fun TextView?.drawableEnd(
    drawable: Drawable?,
    width: Int = drawable?.minimumWidth ?: 0,
    height: Int = drawable?.minimumHeight ?: 0
) {
    drawable?.setBounds(0, 0, width, height)
    this?.setCompoundDrawables(null, null, drawable, null)
}

fun TextView?.drawableBottom(drawable: Drawable?) {
    // Unlike the other sides, this always uses the drawable's minimum size, with no override.
    drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    this?.setCompoundDrawables(null, null, null, drawable)
}

fun TextView?.drawableTop(
    drawable: Drawable?,
    width: Int = drawable?.minimumWidth ?: 0,
    height: Int = drawable?.minimumHeight ?: 0
) {
    drawable?.setBounds(0, 0, width, height)
    this?.setCompoundDrawables(null, drawable, null, null)
}

fun TextView?.toggleTextColor(toggle: Boolean, color1: Int, color2: Int) {
    if (toggle) {
        // Both colours are passed to setTextColorRes, so they must be colour resource ids, not
        // ARGB values.
        setTextColorRes(color1)
    }
    if (!toggle) {
        setTextColorRes(color2)
    }
}

fun TextView.textSizeToSp(sp: Int) {
    // The SP unit makes the size follow the user's font scale setting.
    this.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp.toFloat())
}

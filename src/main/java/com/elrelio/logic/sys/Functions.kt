/*
 * Small extensions: clamp a pager index before selecting it, read typed query parameters from a
 * Uri with defaults, and run a callback once after the next layout pass.
 */
package com.elrelio.logic.sys

import android.net.Uri
import android.view.View
import android.view.ViewTreeObserver
import androidx.viewpager.widget.ViewPager
import com.shizhefei.view.indicator.IndicatorViewPager

fun IndicatorViewPager?.setCurrentItemSafely(index: Int, size: Int, smooth: Boolean = false) {
    // Clamps index to 0..size-1, so index 7 with size 5 selects 4 and -2 selects 0; a null pager
    // does nothing.
    this?.setCurrentItem(if (index < 0) 0 else if (index > size - 1) size - 1 else index, smooth)
}

/**
 * Same clamping as setCurrentItemSafely, for a plain ViewPager.
 */
fun ViewPager?.setCurrentItemSafily(index: Int, size: Int, smooth: Boolean = false) {
    this?.setCurrentItem(if (index < 0) 0 else if (index > size - 1) size - 1 else index, smooth)
}

fun Uri.getQueryParameterString(key: String): String {
    return getQueryParameter(key) ?: ""
}

fun Uri.getQueryParameterBoolean(key: String, def: Boolean = false): Boolean {
    return getBooleanQueryParameter(key, def)
}

fun Uri.getQueryParameterInt(key: String, def: Int = 0): Int {
    // A missing key and a non-integer value both return def, so "12" gives 12 and "abc" gives def.
    return getQueryParameter(key)?.run {
        try {
            toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            def
        }
    } ?: def
}

fun View.onMeasured(callback: ()->Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
        override fun onGlobalLayout() {
            // The listener removes itself so callback runs only once; the isAlive check is there
            // because removing from a dead observer throws.
            if (viewTreeObserver.isAlive) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
            callback()
        }
    })
}

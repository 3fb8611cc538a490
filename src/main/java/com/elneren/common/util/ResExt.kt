/*
 * Resource and unit helpers that read the application's resources through Utils.app: strings and
 * colours by id (as calls with the id or on it), dp/px/sp conversions in the forms the util package
 * is called with, and a Typeface from the assets' font folder, loaded once per name.
 */
package com.elneren.common.util

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.elneren.common.Utils

fun getString(@StringRes res: Int): String = Utils.app.getString(res)

@JvmName("stringOf")
fun Int.getString(): String = getString(this)

@ColorInt
fun getColor(@ColorRes res: Int): Int = ContextCompat.getColor(Utils.app, res)

@ColorInt
@JvmName("colorOf")
fun Int.getColor(): Int = getColor(this)

private val density: Float
    get() = Utils.app.resources.displayMetrics.density

private val scaledDensity: Float
    get() = Utils.app.resources.displayMetrics.scaledDensity

/** dp to px, truncated */
fun dp2px(dp: Float): Int = (dp * density).toInt()

/** dp to px, truncated */
@JvmName("dp2pxOf")
fun Float.dp2px(): Int = dp2px(this)

/** px to dp */
val Int.px2dp: Float
    get() = this / density

/** px to sp */
fun px2sp(px: Float): Float = px / scaledDensity

/** px to sp */
@JvmName("px2spOf")
fun Float.px2sp(): Float = px2sp(this)

private val typefaces = HashMap<String, Typeface>()

/**
 * The font assets/font/<fontName>, created on first use and kept for later calls (a missing font
 * throws).
 */
fun getCacheTypeface(context: Context, fontName: String): Typeface = synchronized(typefaces) {
    typefaces.getOrPut(fontName) { Typeface.createFromAsset(context.applicationContext.assets, "font/$fontName") }
}

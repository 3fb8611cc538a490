/*
 * Converts between dp, sp and pixels and reads dimension resources, all through Utils.app. Both
 * metrics and resources are getters, so every call reads the current values. The Int-returning
 * variants truncate toward zero instead of rounding.
 */
package com.elneren.common.ext

import android.content.res.Resources
import android.util.DisplayMetrics
import androidx.annotation.DimenRes
import com.elneren.common.Utils

private val metrics: DisplayMetrics
    get() = Utils.app.resources.displayMetrics

/**
 * dp to px
 *
 * @return px
 */

fun Float.getDp():Int {
    // Truncates: 1.5 dp at density 2.75 is 4.125 → 4.
    return (this * metrics.density).toInt()
}

/**
 * dp to px
 *
 * @return px
 */
fun Int.getDp():Int {
    return (this * metrics.density).toInt()
}

/**
 * dp to px
 *
 * @return px
 */
fun Int.getDpFloat():Float {
    return this * metrics.density
}

/**
 * dp to px
 *
 * @return px
 */
fun Float.getDpFloat():Float{
  // The result is not truncated: 1.5 at density 2.75 gives 4.125.
  return  this * metrics.density
}

/**
 * sp to px
 *
 * @return px
 */
fun Float.getSp():Int {
    // scaledDensity includes the user's font scale, so sp results change with the system font
    // size.
    return (this * metrics.scaledDensity).toInt()
}

/**
 * sp to px
 *
 * @return px
 */
fun Float.getSpFloat():Float {
    return (this * metrics.scaledDensity)
}

/**
 * sp to px
 *
 * @return px
 */
fun Int.getSp():Int {
    return (this * metrics.scaledDensity).toInt()
}

/**
 * dp to px
 *
 * @return px
 */
fun Float.dp2px() :Float {
    return this * metrics.density
}

/**
 * sp to px
 *
 * @return px
 */
fun Float.sp2px():Float {
    return this * metrics.scaledDensity
}

/**
 * dp to px
 *
 * @return px
 */
fun Int.dp2px():Float {
    return this * metrics.density
}


/**
 * sp to px
 *
 * @return px
 */
fun Int.sp2px():Float {
    return this * metrics.scaledDensity
}

/**
 * px to dp
 *
 * @return dp
 */
fun Int.px2dp():Float {
    // This is the inverse of dp2px: 300 px at density 3.0 → 100.0 dp.
    return this / metrics.density
}

/**
 * px to sp
 *
 * @return sp
 */
fun Int.px2sp():Float {
    return this / metrics.scaledDensity
}

/**
 * Property forms: 16.dp and 16f.dp are px (Int, truncated), dpFloat px as Float, sp px (Int).
 */
val Int.dp: Int @JvmName("dp") get() = getDp()

val Int.getDp: Int @JvmName("getDpOf") get() = getDp()

val Float.dp: Int @JvmName("dp") get() = getDp()

val Int.dpFloat: Float @JvmName("dpFloat") get() = getDpFloat()

val Float.dpFloat: Float @JvmName("dpFloat") get() = getDpFloat()

val Int.sp: Int @JvmName("sp") get() = getSp()

val Float.sp: Int @JvmName("sp") get() = getSp()

/**
 * Forms that take the dp value as argument.
 */
@JvmName("dpOf")
fun getDp(dp: Int): Int = dp.getDp()

@JvmName("dpOf")
fun getDp(dp: Float): Int = dp.getDp()

@JvmName("dpFloatOf")
fun getDpFloat(dp: Int): Float = dp.getDpFloat()

@JvmName("dp2pxOf")
fun dp2px(dp: Int): Float = dp.dp2px()

@JvmName("dpFloatOf")
fun getDpFloat(dp: Float): Float = dp.getDpFloat()

private val resources: Resources
    get() = Utils.app.resources

/**
 * 获取尺寸 Ex
 */
val Int.fit
    get() = resources.getDimensionPixelSize(this)

/**
 * 获取尺寸 Float
 */
val Int.fitFloat
    get() = resources.getDimension(this)

/**
 * Function forms of fit and fitFloat, called on the dimension id or with it.
 */
@JvmName("fitOf")
fun Int.getFit(): Int = fit

@JvmName("fitFloatOf")
fun Int.getFitFloat(): Float = fitFloat

@JvmName("fitOfRes")
fun getFit(@DimenRes res: Int): Int = res.fit

@JvmName("fitFloatOfRes")
fun getFitFloat(@DimenRes res: Int): Float = res.fitFloat

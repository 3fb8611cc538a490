/*
 * Context helpers for screen size, resources, fonts, main-thread dispatch and finding the Activity
 * behind a wrapped context. The size getters come in two kinds: getRealSize reports the whole
 * display, while getSize reports only the area left to the app. Both kinds return -1 when the
 * window service is not a WindowManager. The receiver-less variants use the application context
 * from Utils.getApp(). runOnUiThread posts through ContextHelper's main-looper handler when it is
 * called off the main thread.
 */
package com.elneren.common.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.elneren.common.Utils
import com.elneren.common.util.getCacheTypeface

fun Context.getScreenHeight(): Int {
    val windowManager = this.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return -1
    val point = Point()
    // The real size includes areas taken by system decorations such as the navigation bar.
    windowManager.defaultDisplay.getRealSize(point)
    return point.y
}

fun Context.getScreenWidth(): Int {
    val windowManager = this.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return -1
    val point = Point()
    windowManager.defaultDisplay.getRealSize(point)
    return point.x
}

fun Context.getAppScreenWidth(): Int {
    val windowManager = this.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return -1
    val point = Point()
    // getSize leaves out system decoration areas, so it can be smaller than the real size.
    windowManager.defaultDisplay.getSize(point)
    return point.x
}

fun getAppScreenHeight(): Int {
    // Reading the window service from the application context lets this be called without a
    // receiver.
    val windowManager =
        Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return -1
    val point = Point()
    windowManager.defaultDisplay.getSize(point)
    return point.y
}

fun getAppScreenWidth(): Int {
    val windowManager =
        Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return -1
    val point = Point()
    windowManager.defaultDisplay.getSize(point)
    return point.x
}

/**
 * Property forms of the getters above.
 */
val Context.screenWidth: Int @JvmName("screenWidth") get() = getScreenWidth()

val appScreenWidth: Int @JvmName("appScreenWidth") get() = getAppScreenWidth()

val appScreenHeight: Int @JvmName("appScreenHeight") get() = getAppScreenHeight()

/**
 * These read the resources' display metrics, which follow the resources' configuration rather than
 * the getters above.
 */
val Context.screenDensity: Float get() = resources.displayMetrics.density

val Context.screenWidthPixels: Int get() = resources.displayMetrics.widthPixels

val Context.screenHeightPixels: Int get() = resources.displayMetrics.heightPixels

@JvmName("screenWidthPixelsOf")
fun Context.getScreenWidthPixels(): Int = screenWidthPixels

@JvmName("screenHeightPixelsOf")
fun Context.getScreenHeightPixels(): Int = screenHeightPixels

val Context.screenDensityDpi: Int get() = resources.displayMetrics.densityDpi

fun ImageView?.drawableTint(context: Context, @ColorRes tint: Int) {
    this?.let {
        val drawable = it.drawable ?: return@let
        // Tints the view's current drawable in place with the resolved color, then sets it back on
        // the view.
        drawable.setTint(context.color(tint))
        it.setImageDrawable(drawable)
    }
}

@ColorInt
fun Context.color(@ColorRes res: Int) = ContextCompat.getColor(this, res)

@ColorInt
@JvmName("colorOf")
fun color(context: Context, @ColorRes res: Int) = context.color(res)

fun Context.colorStateList(@ColorRes res: Int): ColorStateList? =
    ContextCompat.getColorStateList(this, res)

/**
 * A null context gives null instead of a drawable lookup.
 */
fun Context?.drawable(@DrawableRes drawableRes: Int): Drawable? = if (this == null) {
    null
} else {
    ContextCompat.getDrawable(this, drawableRes)
}

fun Context.dimen(@DimenRes res: Int): Float = resources.getDimension(res)

fun View.getFontType(fontType: String): Typeface {
    return getCacheTypeface(context, fontType)
}

fun Context.getFontType(fontType: String): Typeface {
    return getCacheTypeface(this, fontType)
}

fun Context.runOnUiThread(f: Context.() -> Unit) {
    // The loopers are compared by identity. On the main thread the block runs at once, before this
    // returns; on any other thread it is queued and runs later on the main thread.
    if (Looper.getMainLooper() === Looper.myLooper()) {
        f()
    } else {
        ContextHelper.handler.post { f() }
    }
}

/**
 * 扫描出Activity
 *
 * 当Context不是Activity时，则递归去ContextWrapper中找Activity
 */
tailrec fun Context.scanForActivity(): Activity? {
    // Walks the baseContext chain. For example, a theme wrapper around an Activity yields that
    // Activity, while a chain that ends in a context that is neither an Activity nor a wrapper
    // yields null.
    return when (this) {
        is Activity -> {
            this
        }

        is ContextWrapper -> {
            baseContext.scanForActivity()
        }

        else -> {
            null
        }
    }
}


/**
 * 扫描出AppCompatActivity
 *
 * 当Context不是AppCompatActivity时，则递归去ContextWrapper中找AppCompatActivity
 */
tailrec fun Context.scanForAppCompatActivity(): AppCompatActivity? {
    // Same walk, but a plain Activity that is not an AppCompatActivity is passed over as a
    // wrapper, and the search goes on into its base context.
    return when (this) {
        is AppCompatActivity -> {
            this
        }

        is ContextWrapper -> {
            baseContext.scanForAppCompatActivity()
        }

        else -> {
            null
        }
    }
}

fun Context.isLandscape() = resources.configuration.isLandscape()

fun Context.isPortrait() = resources.configuration.isPortrait()

/**
 * Undefined orientation makes both isLandscape and isPortrait return false.
 */
fun Configuration.isLandscape() = this.orientation == Configuration.ORIENTATION_LANDSCAPE

fun Configuration.isPortrait() = this.orientation == Configuration.ORIENTATION_PORTRAIT

/**
 * Property forms of isLandscape and isPortrait.
 */
val Context.isLandscape: Boolean @JvmName("isLandscapeOf") get() = isLandscape()

val Configuration.isLandscape: Boolean @JvmName("isLandscapeOf") get() = isLandscape()

val Context.isPortrait: Boolean @JvmName("isPortraitOf") get() = isPortrait()

val Configuration.isPortrait: Boolean @JvmName("isPortraitOf") get() = isPortrait()

/*
 * Activity helpers for screen orientation, immersive system bars, window size, display rotation,
 * dismissing the keyboard and checking the phone-state permission. Most accept a nullable receiver
 * and do nothing, or return false or 0, when it is null. hideNavBar and showNavBar both change the
 * first child of the content frame, so they only take effect once a content view has been set. The
 * size getters differ in whether they read the maximum or the current window metrics.
 */
package com.elneren.common.ext

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.window.layout.WindowMetricsCalculator

import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists

fun Activity?.isInMultiWindow(): Boolean {
    // Multi-window mode exists only from API 24 (N), so older releases and a null activity both
    // give false.
    return if (this == null) false else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) isInMultiWindowMode else false
}

fun Activity?.setLandscape() {
    this?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
}

fun Activity?.setPortrait() {
    this?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}

fun Activity?.getPhoneStatePermission(): Boolean {
    // Runtime permissions begin at API 23 (M); below that, or for a null activity, this returns
    // false without asking the library.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && this != null
            && XXPermissions.isGrantedPermission(this, PermissionLists.getReadPhoneStatePermission())
}

fun Activity?.hideNavBar() {
    this?.run {
        val rootViewGroup = this.findViewById<ViewGroup>(android.R.id.content)
        val child = rootViewGroup?.getChildAt(0)
        child?.let {
            // The new flags are ORed into the existing ones, so other visibility bits on the view
            // are kept; the layout flags let content extend under the hidden bars.
            it.systemUiVisibility = it.systemUiVisibility or
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or  // hide nav bar
                            View.SYSTEM_UI_FLAG_FULLSCREEN or  // hide status bar
                            View.SYSTEM_UI_FLAG_IMMERSIVE or  // keep nav bar hidden
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        }
    }
}

fun Activity?.showNavBar() {
    this?.run {
        val rootViewGroup = this.findViewById<ViewGroup>(android.R.id.content)
        val child = rootViewGroup?.getChildAt(0)
        child?.let {
            // The hide and immersive bits that hideNavBar sets are cleared, so both bars return, and
            // the layout flags are re-added so content still lays out behind the status bar; all
            // other bits stay as they were.
            it.systemUiVisibility = (it.systemUiVisibility and
                    (View.SYSTEM_UI_FLAG_FULLSCREEN or // show status bar
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // show nav bar
                            View.SYSTEM_UI_FLAG_IMMERSIVE or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY).inv()) or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }
}

fun Activity.getWidthCompatibleTabletPhone(): Int {
    val wm = WindowMetricsCalculator.getOrCreate()
    // Maximum metrics give the largest bounds the window could take, whatever the current
    // split-screen or multi-window size is.
    val metrics = wm.computeMaximumWindowMetrics(this)
    return metrics.bounds.width()
}

fun Activity.getHeightCompatibleTabletPhone(): Int {
    val wm = WindowMetricsCalculator.getOrCreate()
    val metrics = wm.computeMaximumWindowMetrics(this)
    return metrics.bounds.height()
}

fun Activity.getWidthAppCompatibleTabletPhone(): Int {
    val wm = WindowMetricsCalculator.getOrCreate()
    // Current metrics give the window's actual bounds, so in split screen this width is smaller
    // than the maximum-metrics width above.
    val metrics = wm.computeCurrentWindowMetrics(this)
    return metrics.bounds.width()
}

fun Activity.getHeightAppCompatibleTabletPhone(): Int {
    val wm = WindowMetricsCalculator.getOrCreate()
    val metrics = wm.computeCurrentWindowMetrics(this)
    return metrics.bounds.height()
}

fun Activity.lockLandscape() {
    // Sensor landscape allows either landscape direction as the device turns; unLockLandscape
    // hands the choice back to the user's orientation setting.
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
}

fun Activity.unLockLandscape() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
}

/**
 * @FeatureDescription: 获取横竖屏制
 *
 */
fun Activity?.getScreenRotation(): Int {
    // Maps the Surface constant to degrees, so ROTATION_90 gives 90. A null activity, window
    // manager or display falls to else and gives 0.
    return when (this?.windowManager?.defaultDisplay?.rotation) {
        Surface.ROTATION_0 -> 0
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> 0
    }
}

/**
 * @FeatureDescription: 隐藏软键盘并且清除焦点
 *
 */
fun Activity.hideKeyboardAndClearFocus() {
    // When no view has focus, the keyboard is left as it is and nothing happens.
    currentFocus?.let { focus ->
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 asks for no special hide behaviour; the window token ties the request to this
        // focused view's window.
        inputMethodManager.hideSoftInputFromWindow(focus.windowToken, 0)
        focus.clearFocus()
    }
}

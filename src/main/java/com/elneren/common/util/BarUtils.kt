/*
 * Reads and sets system bar state for an activity window. Status bar icon appearance goes through
 * WindowCompat, and bar heights come from the platform's "android" dimen resources, looked up by
 * name. Nav bar visibility is worked out from the decor view's children plus the system UI flags.
 */
package com.elneren.common.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.WindowCompat
import com.elneren.common.Utils

fun Activity.lightStatusBar(isLight:Boolean): Unit {
    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = isLight
}

fun Context.lightStatusBar(): Boolean {
    // Throws ClassCastException unless the receiver is an Activity.
    val activity = this as Activity
    return WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars
}

fun getStatusBarHeight(): Int {
    val resources = Utils.getApp().resources
    return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))
}

fun isNavBarVisible(activity: Activity?): Boolean {
    return isNavBarVisible(activity?.window)
}

fun isNavBarVisible(window: Window?): Boolean {
    window ?: return false
    var isVisible = false
    val decorView = window.decorView as ViewGroup
    var i = 0
    val count = decorView.childCount
    while (i < count) {
        val child = decorView.getChildAt(i)
        val id = child.id
        if (id != View.NO_ID) {
            // The bar counts as shown only when a decor child has the entry name
            // navigationBarBackground and is VISIBLE.
            if ("navigationBarBackground" == Utils.getApp().resources.getResourceEntryName(id)
                && child.visibility == View.VISIBLE) {
                isVisible = true
                break
            }
        }
        i++
    }
    // Even then, the HIDE_NAVIGATION flag on the decor view makes the result false.
    return isVisible && decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0
}

fun getNavBarHeight(): Int {

    val res = Utils.getApp().resources
    var h = res.getIdentifier("navigation_bar_height", "dimen", "android")
    // getIdentifier returns 0 when no such dimen exists, and that case gives 0.
    return if (h != 0)  res.getDimensionPixelSize(h) else  0
}

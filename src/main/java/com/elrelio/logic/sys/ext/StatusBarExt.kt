/*
 * Adjusts an Activity's or Fragment's system bars through extension functions. The icon-tone
 * helpers make the status bar transparent via StatusBarCompat before picking light or dark icons.
 * The visibility helpers build a new WindowInsetsControllerCompat on the window and decor view for
 * each call, so they keep no state between calls and can run in any order. setSystemBarStyle sets
 * bar colours and icon appearance together.
 */
package com.elrelio.logic.sys.ext

import android.app.Activity
import android.graphics.Color
import android.view.WindowManager
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import com.elneren.common.util.logD
import per.goweii.statusbarcompat.StatusBarCompat

/**
 * Makes the status bar transparent first, then selects dark icons so they stay readable over light
 * content drawn beneath it.
 */
fun Activity.darkStatusBar() {
    StatusBarCompat.transparent(this)
    StatusBarCompat.setIconDark(this)
}

fun Activity.lightStatusBar() {
    logD("activity ${this::class.java.name} set state bar to light")
    StatusBarCompat.transparent(this)
    StatusBarCompat.setIconLight(this)
}

/**
 * Uses the window flag directly, apart from the inset-controller helpers below.
 */
fun Activity.fullscreen() {
    // view mode in full screen
    window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN
    )
}

fun Fragment.darkStatusBar() {
    logD("fragment ${this::class.java.name} set state bar to dark")
    StatusBarCompat.transparent(this)
    StatusBarCompat.setIconDark(this)
}

fun Fragment.lightStatusBar() {
    logD("fragment ${this::class.java.name} set state bar to light")
    StatusBarCompat.transparent(this)
    StatusBarCompat.setIconLight(this)
}

/**
 * After hiding, a swipe from the screen edge brings the bars back only for a short time instead of
 * restoring them.
 */
fun Activity.hideSystemBar() {
    WindowInsetsControllerCompat(window, window.decorView).run {
        hide(WindowInsetsCompat.Type.systemBars())
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

fun Activity.hideNavigationBar() {
    WindowInsetsControllerCompat(window, window.decorView).run {
        hide(WindowInsetsCompat.Type.navigationBars())
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

fun Activity.hideStatusBar() {
    WindowInsetsControllerCompat(window, window.decorView).run {
        hide(WindowInsetsCompat.Type.statusBars())
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

/**
 * Only changes visibility and leaves the swipe behaviour set by the hide helpers unchanged.
 */
fun Activity.showSystemBar() {
    WindowInsetsControllerCompat(window, window.decorView).run {
        show(WindowInsetsCompat.Type.systemBars())
    }
}

fun Activity.showNavigationBar() {
    WindowInsetsControllerCompat(window, window.decorView).run {
        show(WindowInsetsCompat.Type.navigationBars())
    }
}

fun Activity.showStatusBar() {
    WindowInsetsControllerCompat(window, window.decorView).run {
        show(WindowInsetsCompat.Type.statusBars())
    }
}

/**
 * A call with no arguments makes both bars transparent with dark icons for a light background,
 * since isAppearanceLight set to true means dark icons. Passing false gives light icons for dark
 * content.
 */
fun Activity.setSystemBarStyle(
    lightStatusBar: Boolean = true,
    lightNavBar: Boolean = true,
    statusBarColor: Int = Color.TRANSPARENT,
    navBarColor: Int = Color.TRANSPARENT
) {
    window.statusBarColor = statusBarColor
    window.navigationBarColor = navBarColor
    WindowInsetsControllerCompat(window, window.decorView).run {
        isAppearanceLightStatusBars = lightStatusBar
        isAppearanceLightNavigationBars = lightNavBar
    }
}

// Forms that pass the activity as the first argument.
@JvmName("lightStatusBarOf")
fun lightStatusBar(activity: Activity) = activity.lightStatusBar()

@JvmName("hideSystemBarOf")
fun hideSystemBar(activity: Activity) = activity.hideSystemBar()

@JvmName("showSystemBarOf")
fun showSystemBar(activity: Activity) = activity.showSystemBar()

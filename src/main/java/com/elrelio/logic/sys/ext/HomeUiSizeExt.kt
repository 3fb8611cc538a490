/*
 * Derives home-screen header sizes: a screen width that allows for tablets and multi-window, an
 * image height scaled from it, and top heights that depend on ProjectController.isGK().
 */
package com.elrelio.logic.sys.ext

import android.content.Context
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getWidthAppCompatibleTabletPhone
import com.elneren.common.ext.isInMultiWindow
import com.elneren.common.util.ActivityUtils
import com.elrelio.logic.sys.ProjectController

val Context?.padScreenWidth: Int
    get() {
        // Tablets use the full screen width, or the top activity's width in multi-window (screen
        // width if there is none). Phones use the receiver's display width, or 0 for a null
        // receiver.
        return if (DeviceUtils.isTablet()) {
            if (isInMultiWindowMode()) {
                ActivityUtils.getTopActivity()?.getWidthAppCompatibleTabletPhone() ?: ScreenUtils.getScreenWidth()
            } else {
                ScreenUtils.getScreenWidth()
            }
        } else {
            this?.resources?.displayMetrics?.widthPixels ?: 0
        }
    }

private fun isInMultiWindowMode(): Boolean {
    return ActivityUtils.getTopActivity().isInMultiWindow()
}

fun homeTopImgHeight(): Int {
    val tempWidth = if (DeviceUtils.isTablet()) {
        Utils.getApp().padScreenWidth
    } else {
        Utils.getApp().padScreenWidth
    }
    // Width divided by 1.3 and truncated, e.g. 1080 px gives 830.
    return (tempWidth / 1.3f).toInt()
}

fun homeDefaultTopHeight(): Int {
    val customHeaderTop = if (ProjectController.isGK()) {
        56.getDp()
    } else {
        76.getDp()
    }
    // 56 or 76 dp of header plus the status bar height.
    return customHeaderTop + BarUtils.getStatusBarHeight()
}

fun homeDefaultLocalTopHeight(): Int {
    return if (ProjectController.isGK()) 155.getDp() else 175.getDp()
}

fun homeTopImgTabletOffsetX(): Int {
    val bgWidth = (Utils.getApp().padScreenWidth / 1.3f).toInt()

    return (Utils.getApp().padScreenWidth / 1.3f).toInt() - bgWidth
}

/*
 * Reads and sets screen brightness for one activity as a 0–1 fraction. Writes only change the
 * activity window's override and leave system settings alone. Reads prefer that override and
 * otherwise fall back to the system setting scaled into 0–1. The value -1 means the window has no
 * override, and clamping keeps it so brightness can go back to following the system.
 */
package com.elrelio.logic.module.fastlive.utils

import android.app.Activity
import android.os.Build
import android.provider.Settings

import com.elneren.common.util.RomUtils
import com.elrelio.logic.sys.utils.printErrorLog

class BrightnessHelper(private val activity: Activity) {
    fun getBrightness(): Float {
        val windowBrightness = getWindowBrightness()
        // -1 means the window has no override, so the system setting is read instead. That read
        // itself returns -1 if the setting is missing.
        return if (windowBrightness == -1f) getSystemBrightness() else windowBrightness
    }

    fun setBrightness(value: Float) {
        setWindowBrightness(value)
    }

    fun setWindowBrightnessAuto() {
        setWindowBrightness(-1f)
    }

    private fun getWindowBrightness(): Float {
        return activity.window?.attributes?.screenBrightness ?: -1f
    }

    private fun setWindowBrightness(value: Float) {
        val window = activity.window ?: return
        val layoutParams = window.attributes ?: return
        layoutParams.screenBrightness = clampBrightness(value)
        // Reassigning the attributes is what makes the window apply the changed brightness.
        window.attributes = layoutParams
    }

    /**
     * 读取系统亮度，范围0-1
     */
    private fun getSystemBrightness(): Float {
        // Normalises the current value within the reported range. For example, min 0, max 255 and
        // current 128 give 128/255 ≈ 0.50.
        return try {
            val max = getMaximumScreenBrightnessSetting().toFloat()
            val min = getMinimumScreenBrightnessSetting().toFloat()
            (getCurrentScreenBrightnessSetting() - min) / (max - min)
        } catch (e: Settings.SettingNotFoundException) {
            e.printErrorLog()
            -1f
        }
    }

    private fun getCurrentScreenBrightnessSetting(): Int = Settings.System.getInt(
        activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS
    )

    /**
     * On Android 9 and later, when the RomUtils check passes, the range comes from framework
     * integer config resources instead of the default 0–255.
     */
    private fun getMaximumScreenBrightnessSetting(): Int {
        return if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && RomUtils.isXiaomi()
        ) activity.resources.getInteger(
            activity.resources.getIdentifier(
                "config_screenBrightnessSettingMaximum",
                "integer",
                "android"
            )
        ) else 255
    }

    private fun getMinimumScreenBrightnessSetting(): Int {
        return if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && RomUtils.isXiaomi()
        ) activity.resources.getInteger(
            activity.resources.getIdentifier(
                "config_screenBrightnessSettingMinimum",
                "integer",
                "android"
            )
        ) else 0
    }

    private fun clampBrightness(value: Float) = value.run {
        // Keeps the -1 sentinel and clamps anything else into 0–1. For example, -0.3 becomes 0 and
        // 1.4 becomes 1.
        if (this == -1f) return@run this
        if (this < 0f) return@run 0f
        if (this > 1f) return@run 1f
        this
    }
}

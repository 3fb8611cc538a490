/*
 * Keeps a forced orientation only until the device physically reaches it, then hands rotation back
 * to the user. initOrientationListener must run first to build two disabled listeners. portEnable
 * or landEnable then arms the listener that matches the orientation just forced, and each listener
 * disables itself after firing. This singleton holds both listeners and they capture the activity,
 * so detachOrientationListener must be called to drop them.
 */
package com.elrelio.logic.module.player.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.hardware.SensorManager
import android.provider.Settings
import android.view.OrientationEventListener
import com.elneren.common.util.logD
import com.elrelio.logic.sys.utils.printErrorLog

object SensorHelper {

    internal var landOrientationListener: OrientationEventListener? = null

    internal var portOrientationListener: OrientationEventListener? = null

    fun initOrientationListener(activity: Activity, useSensor: Boolean) {
        landOrientationListener = object : OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                logD("onOrientationChanged land $orientation")
                // 设备处于 90 度或 270 度附近（横向）
                if ((orientation in 81..99 || orientation in 261..279) && isUserRotateEnable(activity)) {
                    // 交还给用户的旋转设置
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                    // Disabling here makes the release one-shot, so later sensor events don't keep
                    // resetting requestedOrientation.
                    landOrientationListener?.disable()
                }
            }
        }.apply {
            // Starts disabled, so nothing fires until landEnable is called.
            disable()
        }
        portOrientationListener = object : OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                logD("onOrientationChanged port $orientation")
                // 设备处于 0 度或 180 度附近（竖向）
                if (((orientation < 10 || orientation > 350) || orientation in 171..189)
                    && isUserRotateEnable(activity) && useSensor
                ) {
                    // 交还给用户的旋转设置
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                    // Unlike the landscape listener, this one also requires useSensor, which is
                    // captured at init.
                    portOrientationListener?.disable()
                }
            }
        }.apply {
            disable()
        }
    }

    fun disable() {
        landOrientationListener?.disable()
        portOrientationListener?.disable()
    }

    /**
     * Only one listener is armed at a time, so arming one disables the other.
     */
    fun portEnable() {
        portOrientationListener?.enable()
        landOrientationListener?.disable()
    }

    fun landEnable() {
        portOrientationListener?.disable()
        landOrientationListener?.enable()
    }

    fun detachOrientationListener() {
        landOrientationListener?.disable()
        portOrientationListener?.disable()
        // Dropping the references releases the captured activity; later enable calls do nothing
        // until initOrientationListener runs again.
        landOrientationListener = null
        portOrientationListener = null
    }

    /**
     * 是否打开竖屏 切横屏
     * @return false 未开启， true 开启
     */
    internal fun isUserRotateEnable(activity: Activity): Boolean {
        var isEnableOrientation = false
        try {
            // Auto-rotate counts as on only when the system setting equals 1; a missing setting or
            // any other exception leaves it false.
            isEnableOrientation = Settings.System.getInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION) == 1
        } catch (e: Exception) {
            e.printErrorLog()
        }
        return isEnableOrientation
    }
}

/*
 * Estimates the height in pixels of a screen notch, returning -1 when no notch is found or the
 * manufacturer is not one of the four handled. On API 28 and later, a non-null display cutout from
 * the decor view's root insets is taken as proof of a notch, and only the per-manufacturer size
 * lookup runs. When the cutout is null, and on older versions, a vendor-specific probe must first
 * report a notch. Probes use reflection or a package manager feature and turn any failure into
 * false, while hasNotchInScreen turns any escaping exception into -1.
 */
package com.elrelio.logic.sys.utils

import android.app.Activity
import android.os.Build
import com.elneren.common.util.dp2px
import com.elneren.common.util.logD

/**
 * 判断是否刘海屏
 */
object NotchScreenUtils {

    /**
     * Manufacturer names are compared ignoring case, so any capitalisation takes the same branch,
     * and an empty manufacturer string gives -1 on every path.
     */
    fun hasNotchInScreen(activity: Activity): Int {
        return try {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                    val decorView = activity.window?.decorView
                    val windowInsets = decorView?.rootWindowInsets
                    val displayCutout = windowInsets?.displayCutout
                    //通过DisplayCut来判断是否刘海屏是最可靠的, 但是必须在decorView 的onAttachedToWindow()执行成功之后才可以, 否则结果老是为空
                    if (displayCutout != null) {
                        // With a cutout present no probe is called: the brand only picks which
                        // size helper runs, and an unhandled brand still gets -1 despite the
                        // cutout.
                        if (Build.MANUFACTURER.isNotEmpty()) {
                            if (Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)) {
                                getNotchSizeAtHuawei(activity)
                            } else if (Build.MANUFACTURER.equals("xiaomi", ignoreCase = true)) {
                                defatultSize()
                            } else if (Build.MANUFACTURER.equals("oppo", ignoreCase = true)) {
                                getNotchSizeAtOppo()
                            } else if (Build.MANUFACTURER.equals("vivo", ignoreCase = true)) {
                                getNotchSizeAtVivo()
                            } else {
                                //TODO 需要采纳其他友商的手机适配
                                -1
                            }
                        } else {
                            -1
                        }
                    } else {
                        //通过Display Cutout 是无法判断是否有刘海屏
                        when {
                            Build.MANUFACTURER.isNotEmpty() -> { //通过原生API，市面上没有。所以多厂商手动适配
                                if (Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)) {
                                    // This block repeats the pre-API-28 logic below: each brand's
                                    // probe gates its size helper, so a probe that fails falls
                                    // through to -1.
                                    if (hasNotchHw(activity)) getNotchSizeAtHuawei(activity) else -1
                                } else if (Build.MANUFACTURER.equals(
                                        "xiaomi",
                                        ignoreCase = true
                                    )
                                ) {
                                    if (hasNotchXiaoMi()) defatultSize() else -1
                                } else if (Build.MANUFACTURER.equals("oppo", ignoreCase = true)) {
                                    if (hasNotchOPPO(activity)) getNotchSizeAtOppo() else -1
                                } else if (Build.MANUFACTURER.equals("vivo", ignoreCase = true)) {
                                    if (hasNotchVIVO()) getNotchSizeAtVivo() else -1
                                } else {
                                    -1
                                }
                            }
                            else -> -1
                        }
                    }
                }
                else -> {
                    when {
                        Build.MANUFACTURER.isNotEmpty() -> { //通过原生API，市面上没有。所以多厂商手动适配
                            if (Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)) {
                                if (hasNotchHw(activity)) getNotchSizeAtHuawei(activity) else -1
                            } else if (Build.MANUFACTURER.equals(
                                    "xiaomi",
                                    ignoreCase = true
                                )
                            ) {
                                if (hasNotchXiaoMi()) defatultSize() else -1
                            } else if (Build.MANUFACTURER.equals("oppo", ignoreCase = true)) {
                                if (hasNotchOPPO(activity)) getNotchSizeAtOppo() else -1
                            } else if (Build.MANUFACTURER.equals("vivo", ignoreCase = true)) {
                                if (hasNotchVIVO()) getNotchSizeAtVivo() else -1
                            } else {
                                -1
                            }
                        }
                        else -> -1
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception escaping the branches, such as a failed cast, is logged and mapped to
            // -1, the same as the no-notch result.
            logD("lee", e.message)
            -1
        }
    }


    /**
     * VIVO
     * */
    private fun hasNotchVIVO(): Boolean {
        // Calls a static method on a class found by name, so the receiver passed to invoke is
        // ignored. A missing class or method, or a failed cast, leaves ret false.
        var ret = false
        try {
            val ftFeature = Class.forName("android.util.FtFeature")
            val get =
                ftFeature.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
            ret = get.invoke(ftFeature, 0x00000020) as Boolean
        } catch (e: Exception) {
            printErrorLog(e)
        }
        return ret
    }

    private fun hasNotchOPPO(activity: Activity): Boolean {
        // Needs no reflection: the result is only whether the package manager reports that system
        // feature string.
        return activity.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    private fun hasNotchXiaoMi(): Boolean {
        var ret = false
        try {
            // Reads an integer system property through the hidden SystemProperties.getInt with
            // default 0. The device counts as notched only when the property is exactly 1; an
            // absent property or failed reflection gives false.
            val systemProperties = Class.forName("android.os.SystemProperties")
            val get = systemProperties.getMethod("getInt", String::class.java, Int::class.java)
            ret = (get.invoke(systemProperties, "ro.miui.notch", 0) as Int == 1)
        } catch (e: Exception) {
            printErrorLog(e)
        }
        return ret
    }

    private fun hasNotchHw(activity: Activity): Boolean {
        var result = false
        try {
            // Loads the vendor helper through the activity's class loader and calls its static
            // no-argument check; any failure leaves result false.
            val HwNotchSizeUtil =
                activity.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen")
            result = hasNotchInScreen.invoke(HwNotchSizeUtil) as Boolean
        } catch (e: Exception) {
            printErrorLog(e)
        }
        return result
    }

    /** 得到华为刘海的大小  */
    fun getNotchSizeAtHuawei(activity: Activity): Int {
        // The default of {0, 0} means a failed lookup returns 0 rather than -1, so callers see a
        // zero height instead of the no-notch value.
        var ret = intArrayOf(0, 0)
        try {
            val HwNotchSizeUtil =
                activity.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = HwNotchSizeUtil.getMethod("getNotchSize")
            ret = get.invoke(HwNotchSizeUtil) as IntArray
        } catch (e: ClassNotFoundException) {
            logD(
                "NotchScreenUtil",
                "getNotchSize ClassNotFoundException"
            )
        } catch (e: NoSuchMethodException) {
            logD(
                "NotchScreenUtil",
                "getNotchSize NoSuchMethodException"
            )
        } catch (e: Exception) {
            logD("NotchScreenUtil", "getNotchSize Exception")
        }
        // Only index 1 of the returned array is used as the height; index 0 is ignored.
        return ret[1]

    }

    private fun getNotchSizeAtVivo(): Int {
        // Shares the 32 dp value with defatultSize, converted to pixels by dp2px.
        return dp2px(32f)
    }

    private fun defatultSize(): Int {
        return dp2px(32f)
    }

    private fun getNotchSizeAtOppo(): Int {
        // A fixed 80 with no dp conversion, unlike the other branches, so the same value is
        // returned at every screen density.
        return 80
    }

}

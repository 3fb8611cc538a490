/*
 * Wrappers show a short or long toast from a string resource or from text, optionally centred, and
 * all of them route into the two toast functions at the end.
 */
package com.elneren.common.util

import android.view.Gravity
import android.widget.Toast
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import com.elneren.common.Utils

fun toastShortCenter(@StringRes @RawRes resId: Int?) = toast(resId, center = true)
fun toastShortCenter(res: String?) = toast(res, center = true)
fun toastLongCenter(@StringRes @RawRes resId: Int?) = toast(resId, Toast.LENGTH_LONG, center = true)
fun toastLongCenter(res: String?) = toast(res, Toast.LENGTH_LONG, center = true)

fun toastShort(@StringRes @RawRes resId: Int?) = toast(resId, center = false)
fun toastLong(@StringRes @RawRes resId: Int?) = toast(resId, Toast.LENGTH_LONG, center = false)
fun toastShort(res: String?) = toast(res, center = false)
fun toastLong(res: String?) = toast(res, Toast.LENGTH_LONG, center = false)

fun toast(@StringRes @RawRes resId: Int?, duration: Int = Toast.LENGTH_SHORT, center: Boolean = false) {
    // Null and 0 ids are ignored, and any exception from building or showing the toast is
    // swallowed, so callers never see a failure.
    if (resId != null && resId != 0) {
        try {
            val toast = Toast.makeText(Utils.getApp(), resId, duration)
            // Gravity.CENTER with zero offsets places the toast in the middle of the screen.
            if (center) toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        } catch (e: Exception) {
        }
    }
}
fun toast(string: String?, duration: Int = Toast.LENGTH_SHORT, center: Boolean = false) {
    // Null, empty or whitespace-only text shows nothing.
    if (string.isNullOrBlank()) return
    try {
        val toast = Toast.makeText(Utils.getApp(), string, duration)
        if (center) toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    } catch (e: Exception) {
    }
}

/**
 * Forms called on the string resource id or on the text.
 */
@JvmName("toastShortRes")
fun Int.toastShort() = toastShort(this)

@JvmName("toastLongRes")
fun Int.toastLong() = toastLong(this)

@JvmName("toastShortText")
fun String?.toastShort() = toastShort(this)

@JvmName("toastLongText")
fun String?.toastLong() = toastLong(this)

@JvmName("toastRes")
fun Int.toast() = toast(this)

@JvmName("toastText")
fun String?.toast() = toast(this)

/*
 * Soft keyboard helpers in the forms the app calls, handing on to blankj's KeyboardUtils. A null
 * activity, window or view does nothing. The change listener reports the keyboard height in
 * pixels, 0 when it closes.
 */
package com.elneren.common.util

import android.app.Activity
import android.view.View
import android.view.Window
import com.blankj.utilcode.util.KeyboardUtils as BlankjKeyboardUtils

object KeyboardUtils {

    fun interface OnSoftInputChangedListener {
        fun onSoftInputChanged(height: Int)
    }

    fun showSoftInput(view: View?) {
        view?.let { BlankjKeyboardUtils.showSoftInput(it) }
    }

    fun hideSoftInput(activity: Activity?) {
        activity?.let { BlankjKeyboardUtils.hideSoftInput(it) }
    }

    fun hideSoftInput(view: View?) {
        view?.let { BlankjKeyboardUtils.hideSoftInput(it) }
    }

    fun isSoftInputVisible(activity: Activity): Boolean = BlankjKeyboardUtils.isSoftInputVisible(activity)

    fun registerSoftInputChangedListener(activity: Activity?, listener: OnSoftInputChangedListener) {
        activity?.let { registerSoftInputChangedListener(it.window, listener) }
    }

    fun registerSoftInputChangedListener(window: Window?, listener: OnSoftInputChangedListener) {
        window?.let { BlankjKeyboardUtils.registerSoftInputChangedListener(it) { height -> listener.onSoftInputChanged(height) } }
    }

    fun unregisterSoftInputChangedListener(window: Window?) {
        window?.let { BlankjKeyboardUtils.unregisterSoftInputChangedListener(it) }
    }

    fun fixAndroidBug5497(activity: Activity) = BlankjKeyboardUtils.fixAndroidBug5497(activity)
}

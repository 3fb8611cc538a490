/*
 * Answers the debug check by comparing two fixed strings with TextUtils.equals.
 */
package com.elrelio.logic.sys.utils

import android.text.TextUtils

object DebugUtils {
    fun isDebug(): Boolean {
        return TextUtils.equals("release", "debug")
    }
}

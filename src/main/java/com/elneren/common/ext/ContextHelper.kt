/*
 * Holds one main-looper Handler that runOnUiThread shares for posting work.
 */
package com.elneren.common.ext

import android.os.Handler
import android.os.Looper

internal object ContextHelper {
    val handler = Handler(Looper.getMainLooper())
}

/*
 * Turns one log argument into text: null as "null", a Throwable as its stack trace, an object array
 * with its elements (nested arrays too), anything else through toString().
 */
package com.elneren.common.util

import android.util.Log

object LogFormatter {
    fun object2String(obj: Any?): String = when (obj) {
        null -> "null"
        is Throwable -> Log.getStackTraceString(obj)
        is Array<*> -> obj.contentDeepToString()
        else -> obj.toString()
    }
}

/*
 * Returns the formatted time at which the app was first opened, kept in SPUtils.
 */
package com.elrelio.service_lib

import com.elneren.common.util.SPUtils
import com.elneren.common.util.getCurrentTimeInMillis
import com.elneren.common.util.formatDate

fun firstOpenTime(): String {
    val firstOpenTime = SPUtils.getInstance().getLong("first_open_time", 0L)
    // A stored 0 means the value is not set yet, so the first call saves the current time.
    if (firstOpenTime == 0L) {
        val current = getCurrentTimeInMillis()
        SPUtils.getInstance().put("first_open_time", current)
        return current.formatDate()
    }
    return firstOpenTime.formatDate()
}

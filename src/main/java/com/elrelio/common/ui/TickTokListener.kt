/*
 * Callback contract: one call per tick with the remaining milliseconds, then one finish call.
 */
package com.elrelio.common.ui

interface TickTokListener {
    fun onTickTok(millisUntilFinished: Long)
    fun onFinish()
}

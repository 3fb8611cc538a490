/*
 * Forwards CountDownTimer ticks and the final finish to an optional TickTokListener; if none is
 * set, both are dropped.
 */
package com.elrelio.common.ui

import android.os.CountDownTimer

class Timer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    var tickTokListener: TickTokListener? = null
    override fun onFinish() {
        tickTokListener?.onFinish()
    }

    override fun onTick(millisUntilFinished: Long) {
        tickTokListener?.onTickTok(millisUntilFinished)
    }

}

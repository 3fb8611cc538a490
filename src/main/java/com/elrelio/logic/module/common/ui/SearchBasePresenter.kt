package com.elrelio.logic.module.common.ui

import com.elneren.common.util.TimerClock
import com.elneren.common.util.logD
import com.elrelio.logic.sys.base.BaseRCPresenter

/**
 * Counts timer ticks that decide when the activity's ask bubble appears. startTimer creates one
 * TimerClock on first use. Its tick handler raises mTime, and once mTime exceeds timeLimit it
 * resets the count, destroys the clock and calls countDownFinish on the view. On pause the count
 * is zeroed and the clock stopped, on resume it restarts if isAccordShowPopoup holds, and on
 * destroy the clock is freed.
 */
abstract class SearchBasePresenter<V : SearchBaseView>(view: V) : BaseRCPresenter<V>(view) {

    open var hasResult = false
    open var mTime = 0
    val timeLimit = 5
    open var timerClock: TimerClock? = null

    override fun onPause() {
        super.onPause()
        mTime = 0
        stopTimer()
    }

    override fun onResume() {
        super.onResume()
        if (isAccordShowPopoup()) {
            startTimer()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyTimer()
    }

    fun startTimer(){
        if(timerClock ==null){
            timerClock = TimerClock()
            timerClock?.onTick = {
                mTime++
                if (mTime > timeLimit) {
                    mTime = 0
                    destroyTimer()
                    viewNotify {
                        countDownFinish()
                    }
                }
                logD("timer","----------  $mTime")
            }
        }
        // Stopping and then starting restarts an existing clock; the tick handler is attached only
        // when the clock is created.
        timerClock?.stop()
        timerClock?.start()
    }

    fun stopTimer(){
        timerClock?.stop()
    }

    /**
     * Does nothing if no clock exists; otherwise it leaves the clock stopped but reusable.
     */
    fun restTimer(){
        timerClock?.let {
            mTime = 0
            it.stop()
        }
    }

    fun destroyTimer(){
        hasResult = false
        mTime = 0
        timerClock?.destroy()
        timerClock = null
    }

    abstract fun isAccordShowPopoup(): Boolean

}

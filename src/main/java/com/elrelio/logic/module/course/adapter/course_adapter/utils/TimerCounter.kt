/*
 * Runs the registered callbacks once a second on the handler of the creating thread's looper, or
 * on the main looper if that thread has none. start posts the first tick with no delay. Each tick
 * runs every trigger in registration order and then reposts itself after 1000 ms, until stop
 * removes it.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.utils

import android.os.Handler
import android.os.Looper

import com.elneren.common.util.logD

class TimerCounter {

    private var isRunning: Boolean = false
    private val triggers = arrayListOf<() -> Unit>()

    private val timerHandler: Handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val timerRunnable = object : Runnable {
        override fun run() {
            triggers.forEach { it.invoke() }
            timerHandler.postDelayed(this, 1000)
        }
    }

    fun start() {
        isRunning = true
        timerHandler.postDelayed(timerRunnable, 0)
        logD("timer start to run ")
    }

    fun stop() {
        timerHandler.removeCallbacks(timerRunnable)
        isRunning = false
        logD("timer stop running ")
    }

    fun isRunning(): Boolean = isRunning

    fun registerTimer(trigger: () -> Unit) {
        triggers.add(trigger)
    }

    fun unregisterTime(trigger: () -> Unit) {
        if (triggers.contains(trigger)) {
            triggers.remove(trigger)
        }
    }

    /**
     * Acts only while the timer is running: it stops the timer and drops every trigger. If the
     * timer is already stopped, the triggers are kept.
     */
    fun clearTimeTrigger() {
        if (isRunning) {
            stop()
            triggers.clear()
            logD( "timer clear running ")
        }
    }
}

/*
 * A stopwatch counts elapsed milliseconds by reposting a Runnable on a Handler every second, and a
 * lifecycle-aware countdown helper follows it. start stamps the clock and posts the runnable, and
 * each run adds the real gap since the last run and schedules the next one. stop returns the total
 * and zeroes it.
 */
package com.elneren.common.util

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

class TimerClock {

    /**
     * Runs on the calling thread's looper, falling back to the main looper when the thread has
     * none.
     */
    private val timerHandler: Handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    var isStop: Boolean = true
        private set

    // 计数累加
    private var timeCount: Int = 0
    // 记录上一次统计时间
    private var lastTimeMillis: Long = 0
    // 刷新UI的回调
    var onTick: (() -> Unit)? = null

    private val runnable: Runnable = object : Runnable {
        override fun run() {
            if (isStop) {
                timerHandler.removeCallbacks(this)
            } else {
                //每隔1秒循环执行run方法
                increase()
                timerHandler.postDelayed(this, COUNT_INTERVAL)
                onTick?.invoke()
            }
        }
    }


    /**
     * Counted time is in milliseconds; a gap over two intervals, such as 5000 ms after the thread
     * stalls, adds only 1000.
     */
    private fun increase() {
        // 当前时间
        val currentTimeMillis = System.currentTimeMillis()
        // 实际间隔
        var realWaitTime = currentTimeMillis - lastTimeMillis
        // 记录当前时间
        lastTimeMillis = currentTimeMillis

        // 间隔超过两个计数周期时只按一个周期累加
        if (realWaitTime > COUNT_INTERVAL * 2) {
            realWaitTime = COUNT_INTERVAL
        }
        // 累加
        timeCount += realWaitTime.toInt()
    }

    /**
     * 开始计时器
     */
    fun start() {
        // Stamping the clock here makes the first, immediate run add close to zero.
        lastTimeMillis = System.currentTimeMillis()
        isStop = false
        timerHandler.post(runnable)
    }

    /**
     * @return 统计时长
     */
    fun stop(): Int {
        isStop = true
        timerHandler.removeCallbacks(runnable)
        val time: Int = timeCount
        timeCount = 0
        return time
    }

    /**
     * 清空Handler
     */
    fun destroy() {
        // Unlike stop, this leaves isStop and the count unchanged.
        timerHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 恢复初始化数据
     */
    fun reset() {
        timeCount = 0
    }

    fun time(): Int {
        return timeCount
    }


    companion object{
        /**
         * 刷新统计时长的间隔时间
         */
        const val COUNT_INTERVAL: Long = 1000
    }
}


/**
 * 倒计时
 */
fun LifecycleOwner.countDown(
    time: Long,
    isStart:Boolean = true,
    onNext: (Long) -> Unit = {},
    onFinish: () -> Unit
): CountDownTimer {
    val timer = object : CountDownTimer(time, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Once the owner is destroyed, ticks cancel the timer instead of calling onNext.
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) cancel()
            else onNext(millisUntilFinished)
        }
        override fun onFinish() {
            onFinish.invoke()
        }
    }
    // With isStart false, the caller must call start on the returned timer.
    if (isStart) timer.start()
    return timer
}

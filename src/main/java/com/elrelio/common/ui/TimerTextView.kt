/*
 * Shows a clock that counts up, or counts down to a target, with each value formatted by
 * second2Time. A single-thread scheduled executor wakes every 500 ms. On each wake it adds the
 * real elapsed milliseconds to currTime, skipping them while paused, updates the shared usedTime
 * and posts a message. The Handler then sets the text on its looper's thread. startIncrease or
 * startCountdown must run first; stop shuts the executor down, and countdown mode stops itself at
 * zero and notifies TimerListener.
 */
package com.elrelio.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.elneren.common.ext.second2Time
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class TimerTextView : AppCompatTextView {
    private var mode: Mode = Mode.INCREASE
    private var isStop = true
    private var timerListener: TimerListener? = null
    private var finishTime = 0
    private var lastTimeMillis = 0L

    private var timer: ScheduledExecutorService? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    enum class Mode {
        INCREASE, COUNTDOWN
    }

    private fun startTimer() {
        // An executor is only built when none is live, so a second start call just resets mode and
        // currTime on the running one.
        if (timer == null || timer != null && timer!!.isShutdown) {
            // 先记录起点，避免首次回调读到旧的时间
            lastTimeMillis = System.currentTimeMillis()
            timer = Executors.newScheduledThreadPool(1).apply {
                scheduleWithFixedDelay({
                    if (this@TimerTextView.isStop) {
                        this@TimerTextView.cancelTimer()
                    }
                    val now = System.currentTimeMillis()
                    // This uses real elapsed time, not the nominal 500 ms: a run at 1000 then one
                    // at 1502 adds 502, so scheduling drift does not build up. lastTimeMillis
                    // advances even while paused, so paused time is never counted.
                    val delayTime = now - this@TimerTextView.lastTimeMillis
                    this@TimerTextView.lastTimeMillis = now
                    if (this@TimerTextView.isPause) {
                        return@scheduleWithFixedDelay
                    }
                    synchronized(this@TimerTextView) {
                        this@TimerTextView.currTime += delayTime.toInt()
                        usedTime = this@TimerTextView.currTime / 1000
                    }
                    // The view text is set by the Handler, not on the executor thread.
                    timerHandler.sendEmptyMessage(0)
                }, 0L, 500L, TimeUnit.MILLISECONDS)
            }
        }
    }

    private fun cancelTimer() {
        if (timer == null || !timer!!.isShutdown) {
            timer?.shutdownNow()
        }
        timer = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isStop) {
            startTimer()
        }
    }

    override fun onDetachedFromWindow() {
        cancelTimer()
        super.onDetachedFromWindow()
    }

    /**
     * Bound to the looper of the thread that builds the view, or to the main looper if that thread
     * has none.
     */
    @SuppressLint("HandlerLeak") private val timerHandler: Handler = object : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            handleTimer()
        }
    }

    private var currTime = 0
    var isPause = false
        private set

    internal fun handleTimer() {
        when (mode) {
            Mode.INCREASE -> text = (second2Time(currTime / 1000))
            Mode.COUNTDOWN -> {
                // Example: startCountdown(10, 5000) sets currTime to 10000 and finishTime to
                // 15000; 3000 ms later time is 2000 and second2Time(2) is shown.
                var time = finishTime - currTime
                time = if (time < 0) 0 else time
                text = (second2Time(time / 1000))
                if (time == 0) {
                    cancelTimer()
                    this@TimerTextView.isStop = true
                    timerListener?.onFinish()
                }
            }
        }
    }

    companion object {
        /**
         * Holds seconds, is shared by every instance and is written on the executor thread.
         */
        var usedTime = 0
    }

    fun startIncrease(useTime: Int) {
        mode = Mode.INCREASE
        synchronized(this) { currTime = useTime * 1000 }
        finishTime = 0
        usedTime = useTime
        isStop = false
        startTimer()
    }

    fun startCountdown(useTime: Int, countdown: Int) {
        mode = Mode.COUNTDOWN
        synchronized(this) { currTime = useTime * 1000 }
        // countdown is in milliseconds, while useTime is in seconds.
        finishTime = (currTime + countdown)
        usedTime = useTime
        isStop = false
        startTimer()
    }

    fun pause() {
        isPause = true
    }

    fun resume() {
        isPause = false
    }


    fun stop() {
        isStop = true
        usedTime = 0
        cancelTimer()
    }

    interface TimerListener {
        fun onFinish()
    }

    fun setTimerListener(listener: TimerListener) {
        this.timerListener = listener
    }
}

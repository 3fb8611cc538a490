/*
 * Turns a TextView into a countdown button driven by a Timer, passing each tick and the finish to
 * callbacks stored by onTick. startCountDown saves the current text so the finish handler can put
 * it back, but only while the view is marked attached. attachCountingDown restores the text at
 * once when no countdown is running. isCountingDown blocks overlapping starts, and the callbacks
 * are read at each tick, so they can be replaced at any time.
 */
package com.elrelio.common.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class CountDownTextView : TextView {

    private var timer: Timer? = null
    private var textFormat = "%s"
    private var timeTick: ((Long) -> Unit)? = null
    private var tickFinish: (() -> Unit)? = null
    private var originStr = ""


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Set true only after timer.start(), and cleared on finish or cancel.
     */
    var isCountingDown = false
    /**
     * The view never disables itself here, so this flag only controls re-enabling.
     */
    var turnOn = true    // turn on or off when finish count down
    private var attached = false    // record attaching or not at now


    fun startCountDown(millisInFuture: Long, countDownInterval: Long) {
        if (isCountingDown) return
        // Captures the pre-countdown label that the finish handler restores.
        originStr = text.toString()
        timer = Timer(millisInFuture, countDownInterval).apply {
            tickTokListener = object : TickTokListener {
                override fun onTickTok(millis: Long) {
                    timeTick?.invoke(millis)
                }

                override fun onFinish() {
                    tickFinish?.invoke()

                    // When detached, the label is left as the tick callback last set it.
                    if (attached) {
                        this@CountDownTextView.text = originStr
                    }

                    if (turnOn) {
                        this@CountDownTextView.isEnabled = true
                    }

                    isCountingDown = false
                }
            }
        }
        timer?.start()
        isCountingDown = true
    }

    /**
     * Does nothing if no countdown was ever started. It clears the flag but does not restore the
     * text or re-enable the view.
     */
    fun cancelCountDown() {
        timer?.let {
            it.cancel()
            isCountingDown = false
        }
    }

    /**
     * Restarts with a fixed 60000 ms length and a 1000 ms interval.
     */
    fun restartCountDown() {
        if (isCountingDown) text = originStr
        cancelCountDown()
        startCountDown(60000L, 1000L)
    }

    fun attachCountingDown() {
        attached = true
        if (!isCountingDown && timer != null) {
            this@CountDownTextView.text = originStr
        }
    }

    fun detachCountingDown() {
        attached = false
    }

    fun setTextFormat(strRes: String) {
        textFormat = strRes
    }

    fun onTick(time: (Long) -> Unit, finish: () -> Unit) {
        timeTick = time
        tickFinish = finish

    }

}

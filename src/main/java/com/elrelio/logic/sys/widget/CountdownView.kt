/*
 * Shows a horizontal row of day, hour, minute and second fields from view_countdown. The fields
 * are driven either by a CountDownTimer aimed at an end time or by a seconds value pushed in
 * directly. setEndTime replaces any running timer with one that ticks every second, measured
 * against the server clock, and calls onTimeFinish at the end. setCountDownTimeText splits seconds
 * into fields and rewrites only the fields whose value changed since the cached day/hour/minute.
 * The timer is cancelled on detach.
 */
package com.elrelio.logic.sys.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.elneren.common.ext.drawable
import com.elneren.common.util.TimeUtils
import com.elrelio.logic.R
import com.elrelio.logic.sys.utils.serverTime

class CountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = HORIZONTAL
        inflate(context, R.layout.view_countdown, this)
    }

    var onTimeFinish: () -> Unit = {}
    private var countDownTimer: CountDownTimer? = null

    /**
     * These cache the last values shown and start at 0. A first update whose minute, hour or day
     * is 0 therefore leaves that field showing the layout's own text.
     */
    private var minute = 0L
    private var second = 0L
    private var hour = 0L
    private var day = 0L

    /** 根据结束时间计算与倒计时 */
    fun setEndTime(time: String) {
        val endL = TimeUtils.string2Millis(time)

        // 销毁前一个计时器
        countDownTimer?.cancel()
        countDownTimer = null

        // 计算时间差（毫秒）
        val diffMillis: Long = endL - serverTime()
        // If the end time has already passed, the difference is zero or negative and
        // CountDownTimer finishes without ticking.
        countDownTimer = object : CountDownTimer(diffMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59,999 ms remaining shows as 59 seconds.
                setCountDownTimeText(millisUntilFinished / 1000)
            }

            override fun onFinish() {
                onTimeFinish()
            }

        }.also {
            it.start()
        }
    }

    fun setTextBackground(@DrawableRes resId: Int) {
        findViewById<TextView>(R.id.tv_day).background = context.drawable(resId)
        findViewById<TextView>(R.id.tv_hour).background = context.drawable(resId)
        findViewById<TextView>(R.id.tv_minute).background = context.drawable(resId)
        findViewById<TextView>(R.id.tv_second).background = context.drawable(resId)
    }

    /** 更新倒计时（参数单位为秒） */
    fun setCountDownTimeText(millisUntilFinished: Long) {
        // 转换时间
        val day = millisUntilFinished / (24 * 60 * 60) // 天
        // Worked example: 93,784 seconds gives day 1 with remainder 7,384, then hour 2 with
        // remainder 184, minute 3 and second 4.
        val rest1 = millisUntilFinished % (24 * 60 * 60)
        val hour = rest1 / (60 * 60) // 小时
        val rest2 = rest1 % (60 * 60)
        val minute = rest2 / 60 // 分钟
        val second = rest2 % 60 // 秒

        // 更新显示
        this.second = second
        // The seconds field is rewritten on every call, because it changes on each tick.
        findViewById<TextView>(R.id.tv_second).text = second.toSpan()
        // 显示倒计时
        if (this.minute != minute) {
            findViewById<TextView>(R.id.tv_minute).text = minute.toSpan()
            this.minute = minute
        }
        if (this.hour != hour) {
            findViewById<TextView>(R.id.tv_hour).text = hour.toSpan()
            this.hour = hour
        }
        if (this.day != day) {
            findViewById<TextView>(R.id.tv_day).text = day.toSpan()
            this.day = day
        }
    }

    /** 首页卡片倒计时 */
    fun setHomeCardDownTime(countdownDoc: String, countDown: Long) {
        // 按 {} 拆分倒计时前后的文案
        val textList = countdownDoc.split("{}")
        if (textList.isNotEmpty()) {
            // "A{}B" fills both descriptions, and any parts after the second are ignored. Text
            // without {} puts everything into the start description.
            if (textList.size >= 2) {
                // 考证大学报名时间 + 考试日期
                findViewById<TextView>(R.id.tv_start_description).text = textList[0]
                findViewById<TextView>(R.id.tv_end_description).text = textList[1]
            } else {
                // 考证大学报名时间 或 考试日期
                findViewById<TextView>(R.id.tv_start_description).text = textList[0]
            }
        }
        // countDown is in seconds and is shown once; no timer is started here.
        setCountDownTimeText(countDown)
    }

    private fun Long.toSpan(): String {
        return when {
            // Pads to two digits: 7 becomes "07" and 0 becomes "00", while 123 stays "123".
            this == 0L -> "00"
            this < 10 -> "0$this"
            else -> this.toString()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops ticks and the finish callback once the view leaves the window. The timer is not
        // restarted when the view is reattached.
        countDownTimer?.cancel()
        countDownTimer = null
    }
}

/*
 * Wraps a home list item with a per-second countdown: the remaining seconds are computed once from
 * countdownTime against server time, and a shared TimerCounter drives the ticks after
 * registerCountDown.
 */
package com.elrelio.logic.module.home.model

import com.elneren.common.util.TimeUtils
import com.elrelio.logic.module.course.adapter.course_adapter.utils.TimerCounter
import com.elrelio.logic.sys.utils.serverTime

/**
 * 主页自带倒计时功能的实体Item
 * @property inData E
 * @property countdownTime String?
 * @property viewItemType ViewItemType
 * @property firstItem Boolean
 * @property lastItem Boolean
 * @property onFinish (() -> Unit)?
 * @property countDown Long 倒计时 秒
 * @property item E
 * @constructor
 */
data class CountDownHomeItem<E>(
    val inData: E,
    val countdownTime: String?,
    override val viewItemType: ViewItemType,
    override val firstItem: Boolean,
    override val lastItem: Boolean) : HomeAdapterItem<E>{

    /**
     * Stays -1, meaning no countdown, when countdownTime is null or empty.
     */
    private var countDown:Long = -1L
    var onFinish:(()->Unit)?=null
        private set
    var onTick:(()->Unit)?=null
        private set
    init {
        if (!countdownTime.isNullOrEmpty()) {
            // Milliseconds until the target, divided down to whole seconds; e.g. 90500 ms ahead
            // gives 90, and a past target goes negative and is never registered.
            this.countDown = (TimeUtils.string2Millis(countdownTime) - serverTime())/1000
        }
    }


    override val item: E
        get() = inData


    override fun isDiff(inData: E): Boolean {
        return super.isDiff(inData)
    }
    fun registerCountDown(timerCounter: TimerCounter){
        if (this.countDown > 0L) {
            timerCounter.registerTimer{ countDown() }
            if (!timerCounter.isRunning()) {
                timerCounter.start()
            }
        }
    }
    /**
     * Each tick decrements and calls onTick; once the count reaches zero, every later tick calls
     * onFinish.
     */
    private fun countDown() {
        val countDown = this.countDown
        if (countDown > 0L) {
            this.countDown--
            onTick?.invoke()
        } else {
            onFinish?.invoke()
        }
    }
}

/*
 * Wraps two cyclic wheels, hours 0–23 and minutes 0–59, each filled through
 * StudyRemindWheelAdapter. Each list holds its values in order from zero, so a wheel index equals
 * the time value. The copies kept in the fields are used for bounds checks and lookups when
 * reading or setting the selection.
 */
package com.elrelio.logic.module.mine.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.elrelio.logic.R

class StudyRemindTimepicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val hourData = arrayListOf<Int>()
    private val minutesData = arrayListOf<Int>()

    init {
        inflate(context, R.layout.layout_study_remind_timepicker, this)
        // Each wheel shows three rows at a time.
        findViewById<StudyRemindWheelView>(R.id.hour_time).visibleItems = 3
        findViewById<StudyRemindWheelView>(R.id.minutes_time).visibleItems = 3

        val hourData = fetchData(0, 23)
        this.hourData.addAll(hourData)
        findViewById<StudyRemindWheelView>(R.id.hour_time).viewAdapter = StudyRemindWheelAdapter(context, hourData)

        val minutesData = fetchData(0, 59)
        this.minutesData.addAll(minutesData)
        findViewById<StudyRemindWheelView>(R.id.minutes_time).viewAdapter = StudyRemindWheelAdapter(context, minutesData)

        //设置可以循环
        (findViewById<StudyRemindWheelView>(R.id.hour_time)).setCyclic(true)
        (findViewById<StudyRemindWheelView>(R.id.minutes_time)).setCyclic(true)
    }

    private fun fetchData(minInt: Int, maxInt: Int): List<Int> {
        val result = arrayListOf<Int>()

        for (index in minInt..maxInt) {
            result.add(index)
        }

        return result
    }

    /**
     * Maps the hour wheel's index to its value and clamps indexes outside the list. For example,
     * 24 gives 23 and -1 gives 0.
     */
    fun currentHour(): Int {
        return if (findViewById<StudyRemindWheelView>(R.id.hour_time).currentItem >= hourData.size) {
            hourData.size - 1
        } else if (findViewById<StudyRemindWheelView>(R.id.hour_time).currentItem < 0) {
            0
        } else {
            hourData[findViewById<StudyRemindWheelView>(R.id.hour_time).currentItem]
        }
    }

    /**
     * Maps the minute wheel's index to its value and clamps indexes outside the list, like currentHour.
     */
    fun currentMinute(): Int {
        return if (findViewById<StudyRemindWheelView>(R.id.minutes_time).currentItem >= minutesData.size) {
            minutesData.size - 1
        } else if (findViewById<StudyRemindWheelView>(R.id.minutes_time).currentItem < 0) {
            0
        } else {
            minutesData[findViewById<StudyRemindWheelView>(R.id.minutes_time).currentItem]
        }
    }

    /**
     * Values are used directly as indexes, so any out-of-range value, such as hour 24 or minute
     * 60, leaves that wheel unchanged.
     */
    fun setDefaultValue(hour: Int, minute: Int) {
        if (hour in 0 until hourData.size) {
            findViewById<StudyRemindWheelView>(R.id.hour_time).currentItem = hour
        }

        if (minute in 0 until minutesData.size) {
            findViewById<StudyRemindWheelView>(R.id.minutes_time).currentItem = minute
        }
    }
}

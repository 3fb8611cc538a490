/*
 * Checks TimePickerDialog end to end: pick shows the dialog on a bare activity, lets a test turn
 * its wheels by index, taps the confirm text and returns the milliseconds the listener received.
 * The two tests cover a full date and time pick and the way the day wheel's length follows the
 * month and the minimum date.
 */
package com.elrelio.timepicker

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.elrelio.logic.AppDriver
import com.elrelio.timepicker.config.PickerConfig
import com.elrelio.timepicker.data.Type
import com.elrelio.timepicker.data.WheelCalendar
import com.elrelio.timepicker.wheel.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class TimePickerDialogTest {

    /**
     * A fresh activity for each test, since JUnit builds a new test instance per test method.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Months are given from 1 and shifted to Calendar's 0-based months; clear() zeroes the seconds
     * and milliseconds, so results compare exactly.
     */
    private fun millis(year: Int, month: Int, day: Int, hour: Int, minute: Int) =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, minute) }.timeInMillis

    /**
     * Returns null if the listener was never called; the dialog must already be closed after the
     * confirm tap.
     */
    private fun pick(config: PickerConfig, turn: TimePickerDialog.() -> Unit): Long? {
        var picked: Long? = null
        val dialog = TimePickerDialog(activity, config) { _, millseconds -> picked = millseconds }
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        dialog.turn()
        AppDriver().tap(dialog.findViewById<TextView>(R.id.tv_conform)!!)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        return picked
    }

    private fun TimePickerDialog.wheel(id: Int) = findViewById<WheelView>(id)!!

    @Test
    fun pickedDateAndTimeReachTheListener() {
        val config = PickerConfig().apply {
            mType = Type.ALL
            mCurrentCalendar = WheelCalendar(millis(2024, 3, 15, 10, 30))
        }
        val picked = pick(config) {
            // 日 15 -> 20，时 10 -> 8，分 30 -> 45
            wheel(R.id.day).currentItem = wheel(R.id.day).currentItem + 5
            // The hour and minute wheels start at 0 here, so index 8 is hour 8 and index 45 is
            // minute 45.
            wheel(R.id.hour).currentItem = 8
            wheel(R.id.minute).currentItem = 45
        }
        assertEquals(millis(2024, 3, 20, 8, 45), picked)
    }

    @Test
    fun daysFollowTheMonthAndTheMinimumBoundsTheWheels() {
        val config = PickerConfig().apply {
            mType = Type.YEAR_MONTH_DAY
            mMinCalendar = WheelCalendar(millis(2024, 1, 10, 0, 0))
            mCurrentCalendar = WheelCalendar(millis(2024, 1, 31, 0, 0))
        }
        val picked = pick(config) {
            // 1 月 31 日 -> 2 月（2024 年 2 月只有 29 天）
            wheel(R.id.month).currentItem = 1
            assertEquals(29, wheel(R.id.day).viewAdapter.itemsCount)
            // 回到 1 月：最早只能选到 1 月 10 日
            wheel(R.id.month).currentItem = 0
            // 22 items are days 10 to 31 of January: 31 − 10 + 1.
            assertEquals(22, wheel(R.id.day).viewAdapter.itemsCount)
            // Index 0 is now the minimum day, January 10, not January 1.
            wheel(R.id.day).currentItem = 0
        }
        assertEquals(millis(2024, 1, 10, 0, 0), picked)
    }
}

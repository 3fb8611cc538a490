/*
 * Month view of the study-plan calendar (named in the CalendarView's month_view attribute): a
 * selected day gets a filled circle, a day with plan tasks a dot under its number. While drawing
 * today's cell it records that cell's corners relative to the calendar (TODAY_X/TODAY_Y top left,
 * TODAY_RIGHT_X/TODAY_RIGHT_Y top right), which the today-task dialog animates towards.
 */
package com.elrelio.logic.sys.widget.calendar

import android.content.Context
import android.graphics.Canvas
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import kotlin.math.min

class CalendarMonthView(context: Context) : MonthView(context) {

    companion object {
        var TODAY_X = 0
        var TODAY_Y = 0
        var TODAY_RIGHT_X = 0
        var TODAY_RIGHT_Y = 0
    }

    private val radius get() = min(mItemWidth, mItemHeight) * 0.4f

    override fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean): Boolean {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, radius, mSelectedPaint)
        return true
    }

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f + radius * 0.75f, radius / 8, mSchemePaint)
    }

    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        if (calendar.isCurrentDay) {
            TODAY_X = x
            TODAY_Y = y
            TODAY_RIGHT_X = x + mItemWidth
            TODAY_RIGHT_Y = y
        }
        val paint = when {
            isSelected -> mSelectTextPaint
            calendar.isCurrentDay -> mCurDayTextPaint
            calendar.isCurrentMonth -> mCurMonthTextPaint
            else -> mOtherMonthTextPaint
        }
        canvas.drawText(calendar.day.toString(), x + mItemWidth / 2f, y + mItemHeight / 2f + paint.textSize / 3, paint)
    }
}

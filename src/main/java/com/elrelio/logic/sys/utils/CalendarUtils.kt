/*
 * Writes a schedule event and its reminder into the device calendar through the CalendarContract
 * provider. addEventToCalendar looks up a calendar ID, inserts the event row, then inserts a
 * reminder keyed by the new event's ID; callBack fires only after the event insert succeeds.
 * Permission lint is suppressed, so callers must already hold calendar permissions.
 */
package com.elrelio.logic.sys.utils

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.provider.CalendarContract
import com.elneren.common.util.logD
import com.elrelio.service_lib.api.bean.ScheduleEvent
import java.util.TimeZone

@SuppressLint("MissingPermission")
object CalendarUtils {

    const val CALENDAR_ALL_ACCESS = 1
    /**
     * Column order here must match COL_ID, COL_NAME and COL_ACCOUNT_NAME.
     */
    private val CALENDAR_PROJECTION: Array<String> =
        arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.NAME, CalendarContract.Calendars.ACCOUNT_NAME)
    /**
     * 所查询的字段在cursor中索引
     */
    private const val COL_ID = 0
    private const val COL_NAME = 1
    private const val COL_ACCOUNT_NAME = 2

    fun addEventToCalendar(context: Context, event: ScheduleEvent, callBack: (() -> Unit)? = null) {
        // 获取日历表ID
        val calendarId = getCalendarId(context)
        if (calendarId == -1L) {
            logD("Calendar", "No calendar available, event not added.")
            return
        }
        // 创建事件对象
        val eventValues = ContentValues().apply {
            put(CalendarContract.Events.TITLE, event.title)
            put(CalendarContract.Events.DESCRIPTION, event.description)
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            // Start and end are stored as epoch milliseconds from the Date values.
            put(CalendarContract.Events.DTSTART, event.startTime.time)
            put(CalendarContract.Events.DTEND, event.endTime.time)
            put(CalendarContract.Events.HAS_ALARM, 1)
            // The provider requires a timezone on inserted events; the device default is used.
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        // 插入事件到日历
        val eventUri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, eventValues)
        if (eventUri != null) {
            logD("Calendar", "Event added successfully: $eventUri")
            // 添加提醒
            addCalendarEventRemind(context, eventUri.pathSegments.last(), event.remindMinutes)
            callBack?.invoke()
        } else {
            logD("Calendar", "Failed to add event.")
        }
    }

    /**
     * 为相应的日历事件添加通知
     */
    private fun addCalendarEventRemind(context: Context, event_id: String, remindMinutes: Int) {
        // remindMinutes is how many minutes before the start the reminder fires; a failed insert
        // is only logged.
        val cv = ContentValues().apply {
            //和事件管理的ID
            put(CalendarContract.Reminders.EVENT_ID, event_id)
            //提醒的时间
            put(CalendarContract.Reminders.MINUTES, remindMinutes)
            //提醒的method
            put(CalendarContract.Reminders.METHOD, 1)
        }
        // 插入事件提醒到日历
        val event_url = context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, cv)
        if (event_url != null) {
            logD("Calendar", "Remind added successfully: $event_url")
        } else {
            logD("Calendar", "Failed to add remind.")
        }
    }

    /**
     * Returns the ID of the first calendar row the provider lists, or -1 when the query gives null
     * or no rows; the cursor is closed in finally even on the early return.
     */
    private fun getCalendarId(context: Context): Long {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(COL_ID)
            }
        } finally {
            cursor?.close()
        }
        return -1
    }
}

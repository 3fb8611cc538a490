/*
 * Builds the study-plan reminder data for its view. It fetches weekly task counts and turns the
 * server's daily tasks, lives and exams into one-minute calendar events. It also keeps a
 * once-a-week deadline in a persisted key. Results reach the view through viewNotify. The date
 * helpers share one Calendar, and each call resets it from its input before changing any fields.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.util.SPUtils
import com.elneren.common.util.TimeUtils
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.utils.createSpKey
import com.elrelio.service_lib.api.bean.ScheduleEvent
import com.elrelio.service_lib.client.ApiClient
import java.util.Calendar
import java.util.Date

class StudyPlanReminderPresenter(view: StudyPlanReminderView) : BaseRCPresenter<StudyPlanReminderView>(view) {

    /**
     * Scratch calendar reused by the three date helpers. Each call first overwrites its time from
     * the argument, and calendar.time returns a separate Date, so later calls leave earlier
     * results unchanged.
     */
    private val calendar = Calendar.getInstance()

    /**
     * Asks for the weekly reminder statistics and passes the week's task total and remaining count
     * to the view.
     */
    fun fetchWeekPlanStatistics() {
        request({
            ApiClient.retrofit().reminderSchedule()
        }, { resp ->
            viewNotify {
                weekPlanStatistics(resp.data.taskNumWeek, resp.data.taskNumRemain)
            }
        })
    }

    /**
     * A null hour or minute falls back to 20 and 30, so a call with both null schedules daily
     * items at 20:30 and ends them at 20:31.
     */
    fun fetchJoinCalendarData(description: String, inHour: Int?, inMinute: Int?) {
        val hour = inHour ?: 20
        val minute = inMinute ?: 30
        request({
            ApiClient.retrofit().reminderScheduleDaily()
        }, {
            // Events are collected in order: daily items, then lives, then exams. A day whose date
            // fails to parse adds nothing.
            val events = ArrayList<ScheduleEvent>()
            it.data.dailyList.forEach {
                val startTime = fetchStartDate(it.taskDay, hour, minute)
                val endTime = fetchEndDate(startTime, 1)
                if (startTime != null && endTime != null) {
                    // One day can yield two events with the same times: one for its primary
                    // mission and one for its joined plan names.
                    if (it.missionPrimaryInfo.isNotEmpty()) {
                        events.add(ScheduleEvent(it.missionPrimaryInfo, description, startTime, endTime, 0))
                    }
                    if (it.dxPlanNameList.isNotEmpty()) {
                        var publicCourseItemContent = ""
                        // Each name is followed by a newline, so names A and B give "A\nB\n", with
                        // the trailing newline kept.
                        it.dxPlanNameList.forEach {
                            publicCourseItemContent += "$it\n"
                        }
                        events.add(ScheduleEvent(publicCourseItemContent, description, startTime, endTime, 0))
                    }
                }
            }
            it.data.liveList.forEach {
                val startDate = it["startTime"]
                val startContent = it["title"]
                // Entries missing either key are skipped.
                if (startDate != null && startContent != null) {
                    // Moving the start zero minutes earlier keeps the parsed time unchanged, and
                    // the end falls one minute later.
                    val startTime = fetchStartDate(startDate, 0)
                    val endTime = fetchEndDate(startTime, 1)
                    if (startTime != null && endTime != null) {
                        events.add(ScheduleEvent(startContent, description, startTime, endTime, 5))
                    }
                }
            }
            it.data.examList.forEach {
                val startDate = it["startTime"]
                val startContent = it["title"]
                if (startDate != null && startContent != null) {
                    val startTime = fetchStartDate(startDate, 0)
                    val endTime = fetchEndDate(startTime, 1)
                    if (startTime != null && endTime != null) {
                        events.add(ScheduleEvent(startContent, description, startTime, endTime, 5))
                    }
                }
            }
            viewNotify {
                provideScheduleEvent(events)
            }
        })
    }

    /**
     * Returns true when nothing has been saved yet, because the default 0 is always in the past,
     * or once the stored deadline has passed.
     */
    fun isWeekOvertime(): Boolean {
        val itemKey = createSpKey("study_reminder_once_a_week_overtime")
        val time = SPUtils.getInstance().getLong(itemKey, 0)
        return System.currentTimeMillis() > time
    }

    // Saturday 23:59:59 of the current week, plus one day
    private fun fetchWeekendTimeMillis(): Long {
        val c = Calendar.getInstance()
        c.timeInMillis = System.currentTimeMillis()
        // Which Saturday this picks depends on the calendar's first day of the week for the
        // default locale.
        c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY)
        c.set(Calendar.HOUR_OF_DAY, 23)
        c.set(Calendar.MINUTE, 59)
        c.set(Calendar.SECOND, 59)
        c.set(Calendar.MILLISECOND, 0)
        return c.timeInMillis + 1000 * 60 * 60 * 24
    }

    /**
     * Stores the deadline that isWeekOvertime checks, so after a save it returns false until the
     * day after this week's Saturday ends.
     */
    fun save() {
        SPUtils.getInstance().put(createSpKey("study_reminder_once_a_week_overtime"), fetchWeekendTimeMillis())
    }

    private fun fetchStartDate(day: String, hour: Int, minute: Int): Date? {
        val date = TimeUtils.string2Date(day)
        return if (date != null) {
            calendar.time = date
            // Seconds and milliseconds come from the parsed date; only the hour and minute are
            // replaced.
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            calendar.time
        } else {
            null
        }
    }

    // Parses the date and moves it the given number of minutes earlier
    private fun fetchStartDate(day: String, minute: Int) : Date? {
        val date = TimeUtils.string2Date(day)
        return if (date != null) {
            calendar.time = date
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - minute)
            calendar.time
        } else {
            null
        }
    }

    private fun fetchEndDate(date: Date?, minute: Int): Date? {
        return if (date != null) {
            calendar.time = date
            // The calendar is lenient by default, so minute 60 rolls over: 20:59 plus one minute
            // becomes 21:00.
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + minute)
            calendar.time
        } else {
            null
        }
    }

}

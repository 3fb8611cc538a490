/*
 * Loads data for an AI-class study calendar and passes results to the view through viewNotify.
 * getCalendarSpan stores the allowed date range, which month loads then copy onto each day's bean,
 * so it should finish before months are fetched. getCalendarInfo loads a month and its two
 * neighbours, recording which months were requested and caching each day's bean under its taskDay
 * string. getDailyTaskList pairs a day's flattened task list with that cached bean.
 */
package com.elrelio.logic.module.study.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.haibin.calendarview.Calendar
import com.elneren.common.util.formatDate
import com.elneren.common.util.getCurrentTimeInMillis
import com.elneren.common.util.lastMonthTimeInMillis
import com.elneren.common.util.nextMonthTimeInMillis
import com.elneren.common.util.timeInMillisToDay
import com.elneren.common.util.timeInMillisToMonth
import com.elneren.common.util.timeInMillisToYear
import com.elneren.common.util.toCalendar
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.AIClassCalendarInfoBean
import com.elrelio.service_lib.api.bean.CalendarIntervalBean
import com.elrelio.service_lib.client.ApiClient

class AIClassStudyCalendarPresenter(view: AIClassStudyCalendarView) : BaseRCPresenter<AIClassStudyCalendarView>(view) {
    /**
     * Last day passed to getDailyTaskList, or now when that was null; only this class can change
     * it.
     */
    var requestDay = getCurrentTimeInMillis()
        private set
    private var calendarIntervalBean: CalendarIntervalBean? = null
    // Keys of months already requested (or in flight), so each month is fetched once
    private val cacheMonthData = HashSet<String>()
    /**
     * Day beans from all loaded months, keyed by taskDay; getDailyTaskList looks them up with a
     * "yyyy-MM-dd 00:00:00" string, so only taskDay values in that form are found.
     */
    private val calendarData = mutableMapOf<String, AIClassCalendarInfoBean>()

    fun getCalendarSpan(){
        request({
            ApiClient.retrofit().getCalendarSpan()
        }, {
            calendarIntervalBean = it.data
            viewNotify { calendarRange(it.data) }
        })
    }

    /**
     * With cleanCache both caches are emptied first, so the previous, given and next month are all
     * fetched again and the flag reaches the view.
     */
    fun getCalendarInfo(monthStart: Long?, cleanCache: Boolean = false) {
        if (cleanCache) {
            cacheMonthData.clear()
            calendarData.clear()
        }
        val lastMonthStart = lastMonthTimeInMillis(monthStart)
        requestCalendarMonth(lastMonthStart, cleanCache)
        requestCalendarMonth(monthStart, cleanCache)
        val nextMonthStart = nextMonthTimeInMillis(monthStart)
        requestCalendarMonth(nextMonthStart, cleanCache)
    }

    private fun requestCalendarMonth(monthStart: Long?, cleanCache: Boolean) {
        val currentMonthKey = buildSaveMonthKey(monthStart)
        if (cacheMonthData.contains(currentMonthKey)) return
        // Marked before the request starts, so a second call for the same month while it is in
        // flight is skipped.
        cacheMonthData += currentMonthKey
        request({
            ApiClient.retrofit().getCalendarMonthList(formatDate(monthStart, "yyyy-MM-01"))
        }, {
            val map = mutableMapOf<String, Calendar>()
            it.data.forEach { bean ->
                bean.taskDay?.let { day -> calendarData[day] = bean }
                val calendar = Calendar().apply {
                    // A bean with no timestamp gets 0 for year, month and day.
                    year = bean.taskDayTimeStamp?.timeInMillisToYear() ?: 0
                    // The helper's month is raised by one for the Calendar, while
                    // buildSaveMonthKey uses it unchanged.
                    month = bean.taskDayTimeStamp?.timeInMillisToMonth()?.plus(1) ?: 0
                    day = bean.taskDayTimeStamp?.timeInMillisToDay() ?: 0
                    // These stay null if the span has not loaded yet.
                    bean.aiTaskStartTime =
                        calendarIntervalBean?.startTime?.toCalendar()
                    bean.aiTaskEndTime =
                        calendarIntervalBean?.endTime?.toCalendar()
                    schemes = listOf(Calendar.Scheme().apply {
                        obj = bean
                    })
                }
                map[calendar.toString()] = calendar
            }
            viewNotify { calendarInfo(map, cleanCache) }
        }, error = {
            // Allow the month to be requested again after a failure
            cacheMonthData.remove(currentMonthKey)
        }, loading = false)

    }

    fun getDailyTaskList(date: Long?) {
        requestDay = date ?: getCurrentTimeInMillis()
        val dateFormat = formatDate(requestDay, "yyyy-MM-dd 00:00:00")
        request({
            ApiClient.retrofit().getDailyTaskList(dateFormat)
        }, {
            cacheMonthData
            val list: MutableList<MultiItemEntity> = mutableListOf()
            // Each task is followed by its taskdList entries; null data gives an empty list.
            it.data?.forEach { item ->
                list += item
                list += (item.taskdList ?: emptyList())
            }
            viewNotify { dailyTaskList(calendarData[dateFormat], list) }
        }, loading = true)
    }

    fun skipTask(id: String?) {
        request({
            ApiClient.retrofit().skipSpecialTask(id)
        }, {
            // Only the view is told; no task list or month is reloaded here.
            viewNotify { skipTaskSuccess() }
        }, loading = true)
    }

    private fun buildSaveMonthKey(timeLong: Long?): String {
        return "${timeLong.timeInMillisToYear()}-${timeLong.timeInMillisToMonth()}"
    }
}

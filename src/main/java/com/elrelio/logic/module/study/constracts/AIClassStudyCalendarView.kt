/*
 * Callback contract for a study calendar screen: the presenter supplies the date range, per-date
 * Calendar schemes keyed by string, one day's task list with its info bean, and confirmation after
 * skipping a task.
 */
package com.elrelio.logic.module.study.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.haibin.calendarview.Calendar
import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.AIClassCalendarInfoBean
import com.elrelio.service_lib.api.bean.CalendarIntervalBean

interface AIClassStudyCalendarView:MVPView {
    fun calendarRange(calendarIntervalBean: CalendarIntervalBean)

    fun calendarInfo(map: Map<String, Calendar>, addDefaultSchemeCalendar: Boolean)
    fun dailyTaskList(aimTrainTime: AIClassCalendarInfoBean?, mData: List<MultiItemEntity>)

    fun skipTaskSuccess()
}

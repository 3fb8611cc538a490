/*
 * Receives study plan data: today's plan items, the weekly schedule, calendar entries keyed by
 * string for a month, and consultation clue data, plus empty states such as no plan, not joined or
 * no network.
 */
package com.elrelio.logic.module.study.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.haibin.calendarview.Calendar
import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.CrmClueBean
import com.elrelio.service_lib.api.bean.WeekScheduleBean

interface StudyPlanView : MVPView {
    fun provideClueConsultData(crmClueBean: CrmClueBean, entranceId: String)
    fun onShowPaperRecordDialog(
        goOn: () -> Unit,
        delete: () -> Unit
    )

    fun provideTodayPlan(
        planEntity: List<MultiItemEntity>,
        flag: Boolean,
        userClick: Boolean
    )

    /**
     * Overloaded by parameter type: one takes a nullable flag and the other takes the schedule
     * list.
     */
    fun weekSchedule(weekScheduleFlag: Boolean?)
    fun weekSchedule(weekScheduleBean: List<WeekScheduleBean>)

    fun notConfigPlan()
    fun notJoinPlan()
    fun notNetWork()
    fun todayNotOtherPlan()
    fun showTaskDialog(courseTag: String)
    fun taskMonth(taskMonthInfoBean: Map<String, Calendar>?, clearCache: Boolean = false)
}

/*
 * Callbacks through which the reminder presenter delivers calendar events and weekly task counts.
 */
package com.elrelio.logic.module.mine.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.ScheduleEvent

interface StudyPlanReminderView : MVPView {
    fun provideScheduleEvent(event : List<ScheduleEvent>)
    fun weekPlanStatistics(totalTask : Int, canJoinTask : Int)
}

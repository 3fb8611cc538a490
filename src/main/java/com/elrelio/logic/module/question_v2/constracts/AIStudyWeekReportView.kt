/*
 * Callbacks the weekly report presenter uses to hand its loaded subject and week lists to the
 * screen.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.AIReportSubjectBean
import com.elrelio.service_lib.api.bean.AIReportWeekBean

interface AIStudyWeekReportView : MVPView {
    fun provideSubjectList(aiReportSubjectBean: List<AIReportSubjectBean>)
    fun provideWeekList(aiReportWeekBean: List<AIReportWeekBean>)
}

/*
 * Callback contract for a practice study plan screen: it receives a plan report with per-subject
 * entries, one week's detail with its subjects, the week labels, and a refreshed evaluation text
 * for one week.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.AIstWeekLabelVo
import com.elrelio.service_lib.api.bean.AistPlanReportVo
import com.elrelio.service_lib.api.bean.AistPlanWeekVo
import com.elrelio.service_lib.api.bean.AistSubjectVo
import com.elrelio.service_lib.api.bean.AistWeekSubject

interface AIPracticeStudyPlanView : MVPView {
    /**
     * logic, math and english are nullable, so the view must handle a plan missing any of them.
     */
    fun provideStudyPlan(
        planReport: AistPlanReportVo,
        logic: AistSubjectVo?,
        math: AistSubjectVo?,
        english: AistSubjectVo?
    )
    
    fun provideWeeDetail(it: AistPlanWeekVo?,list: List<AistWeekSubject>)
    fun provideWeekLabel(weekList: List<AIstWeekLabelVo>)
    fun refreshAIEvaluate(weekId: Int?, weekEvaluate: String?)
}

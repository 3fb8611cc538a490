/*
 * Callbacks the presenter invokes to show the weekly report, which may be null, open a knowledge
 * point's details, or show a trend tips dialog.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.AIWeekReportBean
import com.elrelio.service_lib.api.bean.SSADegreeTrendResult

interface AIStudyWeekChildReportView : MVPView {
    fun provideAIWeekReportSubject(aiWeekReportBean: AIWeekReportBean?)

    fun goDetailsKnowledgePage(knowSpecialId: Long)

    fun showTipsDialog(knowledgeId: Long, result: SSADegreeTrendResult)
}

/*
 * Receives InsistStudyPresenter's report and a signal to end loading, and extends MVPView rather
 * than BaseMVPView.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.StudyReportBean

interface InsistStudyView : MVPView {
    fun provideReport(report: StudyReportBean)
    fun finishLoad()
}

/*
 * Callbacks for an exam report screen: paper detail, load failure, and closing.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.PaperDetail

interface ExamReportView: MVPView {
    fun providePaperDetail(paperDetail: PaperDetail)

    fun providePaperDetailError()

    fun finishPage()
}

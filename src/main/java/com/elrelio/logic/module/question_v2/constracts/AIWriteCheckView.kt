/*
 * Receives the loaded paper, the submitted paper and the remaining AI correction count with its
 * route URL from the presenter.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.PaperDetail

interface AIWriteCheckView : MVPView {
    fun paperDetail(paperDetail: PaperDetail)
    fun submitSuccess(paperDetail: PaperDetail)
    fun provideAISurplusCount(count: Int, routeUrl: String)
}

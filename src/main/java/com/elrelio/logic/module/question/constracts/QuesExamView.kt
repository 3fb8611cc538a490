/*
 * Contract the exam screen implements so its presenter can drive it: parsed params, paper lists,
 * paper detail, collection state, and the alerts and results of submitting a paper.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.service_lib.api.bean.CollectResp
import com.elrelio.service_lib.api.bean.PaperDetail
import com.elrelio.service_lib.api.bean.QuesPaperBean

interface QuesExamView : MVPView {
    fun parseParamsSuccess()

    fun providePapers(papers: MutableList<QuesPaperBean>?)

    fun loadIndex()

    fun providePaperDetail(data: PaperDetail)

    //collect
    fun switchCollection(data: CollectResp)

    //submit
    fun unCompleteAlert(unSignCount: Int = 0)

    fun completeAlert()

    fun loginAlert()

    fun submitSuccess(data: PaperDetail)

    fun submitError(httpError: HttpError)
}

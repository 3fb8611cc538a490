/*
 * Callbacks for the history presenter: sources to filter by, a history page or its failure, and
 * ids whose deletion succeeded.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.QuesHistoryResp
import com.elrelio.service_lib.api.bean.QuesHistorySourceBean

interface QuesHistoryView : MVPView {

    fun quesHistorySourceList(data: List<QuesHistorySourceBean>)
    fun provideQuesHistory(data: QuesHistoryResp)
    fun provideQuesHistoryError()
    fun delSuccess(delIds: IntArray)
}

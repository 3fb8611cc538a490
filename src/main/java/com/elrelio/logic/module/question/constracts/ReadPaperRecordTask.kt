/*
 * Reconciles the cached paper record with the paper detail on the IO dispatcher, then passes the
 * same detail object to the callback on the caller's context.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.database_lib.PaperRecordModel
import com.elrelio.service_lib.api.bean.PaperDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ReadPaperRecordTask(
    private val callback: (PaperDetail) -> Unit,
    private val data: PaperDetail,
    private val presenter: QuesExamPresenter,
    private val paperRecordModel: PaperRecordModel,
) {

    suspend fun run() {
        withContext(Dispatchers.IO) {
            presenter.syncCacheAndNetPaperDetail(data, paperRecordModel)
        }

        callback.invoke(data)
    }
}

/*
 * Delegates to the model's quesBankProcessor.fetchNowDetail and returns its PaperDetail, or null
 * when that call yields none.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.service_lib.api.bean.PaperDetail
import kotlinx.coroutines.CoroutineScope

class FetchPaperDetail(
    private val model: QuesBankProxyViewModel
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope): PaperDetail? {
        return model.quesBankProcessor.fetchNowDetail()
    }
}

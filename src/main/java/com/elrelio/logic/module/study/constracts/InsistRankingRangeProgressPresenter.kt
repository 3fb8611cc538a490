/*
 * Requests progress-ranking pages for type and forwards either the page data or the error message
 * to the view.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class InsistRankingRangeProgressPresenter(view: InsistRankingRangeProgressView) : BaseRCPresenter<InsistRankingRangeProgressView>(view) {
    var type = 0

    fun insistRankingProgress(offset: Int) {
        request({
            // The page size is fixed at 20, and type is read here, when the request runs.
            ApiClient.retrofit().insistRankingProgress(type, offset, 20)
        }, {
            viewNotify { provideInsistRankingProgress(it.data) }
        }, {
            viewNotify { provideInsistRankingProgressError(it.message ?: "") }
        }, null, null, false)
    }
}

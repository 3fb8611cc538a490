/*
 * Requests time-ranking pages for type and range and forwards either the page data or the error
 * message to the view.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class InsistRankingRangeTimePresenter(view: InsistRankingRangeTimeView) : BaseRCPresenter<InsistRankingRangeTimeView>(view) {
    var type = 0
    var range = 0

    fun insistRankingTime(offset: Int) {
        request({
            // Both type and range are read when the request runs, and the page size is fixed at
            // 20.
            ApiClient.retrofit().insistRankingTime(type, range, offset, 20)
        }, {
            viewNotify { provideInsistRankingTime(it.data) }
        }, {
            viewNotify { provideInsistRankingTimeError(it.message ?: "") }
        }, null, null, false)
    }
}

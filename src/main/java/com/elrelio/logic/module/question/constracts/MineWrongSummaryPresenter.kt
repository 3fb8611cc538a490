/*
 * Fetches the wrong-question summary for subjectId and passes the response data to the view
 * through provideSummary.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class MineWrongSummaryPresenter(view: MineWrongSummaryView) :
    BaseRCPresenter<MineWrongSummaryView>(view) {

    /**
     * Read when loadSummary runs, so set it before calling.
     */
    var subjectId: String = ""

    fun loadSummary() {
        request({
            ApiClient.retrofit().mineWrongSummary(subjectId)
        }, { resp ->
            viewNotify { provideSummary(resp.data) }
        }, {
        })
    }
}

/*
 * Fetches the prediction chart through the API client and hands the response data to the view's
 * predictChart callback.
 */
package com.elrelio.logic.module.question_v2.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.PredictChartBean
import com.elrelio.service_lib.client.ApiClient

class SchoolScoreLinePresenter(view: SchoolScoreLineView) : BaseRCPresenter<SchoolScoreLineView>(view) {

    fun predictChart(){

        // The first lambda makes the call, and the second receives its ComResp result.
        request({
            ApiClient.retrofit().predictChart()
        }, {resp:ComResp<PredictChartBean> ->
            viewNotify {
                predictChart(resp.data)
            }
        }, loading = true)
    }
}

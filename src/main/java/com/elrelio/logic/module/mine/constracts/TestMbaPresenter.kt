/*
 * Drives a rating and live-room screen: each method starts an API call through the base
 * presenter's request or cacheOrNet helper and passes the result to the TestMbaView through
 * viewNotify. Submitting an evaluation only shows a toast on success, and section details become
 * an enterLiveRoom call.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.bean.EvaluateModel
import com.elrelio.service_lib.client.ApiClient

class TestMbaPresenter(view: TestMbaView) : BaseRCPresenter<TestMbaView>(view) {
    fun evaluateAdd(label: String, score: Int) {
        // The evaluation is always submitted against this fixed id
        if ("4914222".isNotEmpty()) {
            request({ ApiClient.retrofit().evaluateAdd(EvaluateModel(label, score, 4914222)) },
                    {
                        toastShort(R.string.evaluate_yet_commit)
                    }, loading = false)
        }
    }

    fun getEvaluateLabels() {
        cacheOrNet(ApiCache.COURSE_EVALUATE_LABEL(2), {
            viewNotify({ provideEvaluateLabels(it.data) })
        })
    }

    fun fetchSection(sectionId: String?) {
        // A null id returns here, so no request is made and no view callback runs.
        if (sectionId == null) return
        request({ ApiClient.retrofit().sectionDetail(sectionId) },
                {
                    it.data.apply {
                        // The section's live fields map in order to groupId, liveType and
                        // openCamera.
                        viewNotify({ enterLiveRoom(liveGroupId, liveClientCurLivetype, liveClientHeadFlag) })
                    }
                })
    }

}

/*
 * Fetches the stage plan, sends the purchase flag and router URL first, then marks the first stage
 * and sends the list.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

/**
 * ai 规划preview
 */
class StudyPlanPreviewPresenter(view: StudyPlanPreview) : BaseRCPresenter<StudyPlanPreview>(view) {

    fun fetchPlanPreviewDetails() {
        request(call = { ApiClient.retrofit().getStagePlanList() },
            success = { resp ->
                resp.data?.let {
                    viewNotify { provideTipsAndPath(it.hasBuy, it.routerUrl) }
                    // A null or empty stage list skips provideStageList, though provideTipsAndPath
                    // has already been sent.
                    it.stageList?.let { stageList ->
                        if (stageList.isNotEmpty()) {
                            stageList.first().isFirst = true // define the first pos stage for expand/close effect
                            viewNotify { provideStageList(stageList) }
                        }
                    }
                }
            })
    }

}

/*
 * Suspending call that fetches the list of feedback reason types and takes no parameters.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.AIReasonType
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchFeedbackReason(): ComResp<List<AIReasonType>> {
    return ApiClient.retrofit().getFeedbackReasonList()
}

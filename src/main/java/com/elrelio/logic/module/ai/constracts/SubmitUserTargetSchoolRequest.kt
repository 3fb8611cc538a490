/*
 * Suspending request that sets the user's target school from its currentTab.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.module.ai.mdoel.AITargetSchool
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.client.ApiClient

internal suspend fun submitUserTargetSchoolRequest(school: AITargetSchool): ComResp<Int> {
    // currentTab must be non-null here, because the !! throws a NullPointerException before any
    // request is sent.
    return ApiClient.retrofit().setUserTargetSchool(school.currentTab!!)
}

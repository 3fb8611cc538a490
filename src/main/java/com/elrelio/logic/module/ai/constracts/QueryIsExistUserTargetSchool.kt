/*
 * Suspends on the API call that returns the user's target school info wrapped in a ComResp.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.AISchoolInfo
import com.elrelio.service_lib.client.ApiClient

internal suspend fun queryIsExistUserTargetSchool(): ComResp<AISchoolInfo> {
    return ApiClient.retrofit().getUserTargetSchool()
}

/*
 * Suspending request that sends an edited choice-school form item and returns a Boolean result
 * wrapped in a ComResp.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.SchoolFormItem
import com.elrelio.service_lib.client.ApiClient

internal suspend fun updateChoiceSchoolFormRequest(item: SchoolFormItem): ComResp<Boolean> {
    return ApiClient.retrofit().updateChoiceSchoolQues(item)
}

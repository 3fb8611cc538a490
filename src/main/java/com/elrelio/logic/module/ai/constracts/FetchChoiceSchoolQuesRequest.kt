/*
 * Suspending call that loads school-choice questions, sending the form item's quesBusinessType as
 * businessType.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.AIAnswerChoiceSchool
import com.elrelio.service_lib.api.bean.SchoolFormItem
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchChoiceSchoolQues(item: SchoolFormItem): ComResp<AIAnswerChoiceSchool> {
    val quesBusinessType = item.quesBusinessType
    return ApiClient.retrofit().getChoiceSchoolQues(businessType = quesBusinessType)
}

/*
 * Loads the study tool bean through the shared Retrofit client's homeStudyTools1 call and returns
 * the wrapped response.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.StudyToolBean
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchStudyTool(): ComResp<StudyToolBean> {
    return ApiClient.retrofit().homeStudyTools1()
}

/*
 * Fetches the study report guide as a wrapped string through the shared Retrofit client.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchStudyReportGuide(): ComResp<String> {
    return ApiClient.retrofit().studyReportGuide()
}

/*
 * Suspends while the shared Retrofit client fetches the study report detail, then returns the
 * wrapped response unchanged.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.StudyReportDetail
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchStudyReportDetail(): ComResp<StudyReportDetail> {
    return ApiClient.retrofit().studyReportDetail()
}

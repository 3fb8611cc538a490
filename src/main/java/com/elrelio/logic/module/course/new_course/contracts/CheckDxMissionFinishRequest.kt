/*
 * A suspending call that fetches the DxMissionFinishResult for a sectionId from ApiClient's
 * Retrofit service and returns the ComResp wrapper as it is.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.DxMissionFinishResult
import com.elrelio.service_lib.client.ApiClient

suspend fun checkDxMissionFinishRequest(sectionId: Int): ComResp<DxMissionFinishResult> =
    ApiClient.retrofit().checkDxMissionFinish(sectionId)

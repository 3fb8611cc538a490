/*
 * Suspends while asking the ApiStores instance from ApiClient.retrofit() whether the dx mission
 * for a section is finished, and returns the wrapped response as is.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ApiStores
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.DxMissionFinishResult
import com.elrelio.service_lib.client.ApiClient

internal suspend fun checkDxMissionFinish(sectionId: Int): ComResp<DxMissionFinishResult> {
    val stores: ApiStores = ApiClient.retrofit()
    return stores.checkDxMissionFinish(sectionId)
}

/*
 * Suspends on ApiStores.majorflagList through the ApiClient.retrofit() store and returns the
 * wrapped Project list unchanged, with no error handling.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ApiStores
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Project
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchProjectList(): ComResp<List<Project>> {
    val stores: ApiStores = ApiClient.retrofit()
    return stores.majorflagList()
}

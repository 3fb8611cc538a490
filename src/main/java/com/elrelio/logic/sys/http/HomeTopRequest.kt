/*
 * Suspends while homeTop runs on ApiClient's Retrofit service, returning its
 * ComResp<HomeTopBanner> result unchanged.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.HomeTopBanner
import com.elrelio.service_lib.client.ApiClient

internal object HomeTopRequest {

    suspend operator fun invoke(): ComResp<HomeTopBanner> {
        return ApiClient.retrofit().homeTop()
    }
}

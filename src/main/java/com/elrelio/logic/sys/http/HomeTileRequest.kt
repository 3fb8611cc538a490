/*
 * Suspends while homeTile runs on ApiClient's Retrofit service, and returns its ComResp<HomeTile>
 * result unchanged.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.HomeTile
import com.elrelio.service_lib.client.ApiClient

internal object HomeTileRequest {
    suspend operator fun invoke(): ComResp<HomeTile> {
        return ApiClient.retrofit().homeTile()
    }
}

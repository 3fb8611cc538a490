/*
 * Requests that sit beside ApiStores: the video play signature (psign) for a vod file id, through
 * the new player-signature endpoint.
 */
package com.elrelio.service_lib.api

import com.elrelio.service_lib.api.bean.VideoSign
import com.elrelio.service_lib.client.ApiClient

object ApiService {
    suspend fun signVideo(fileId: String, playablePercent: Int = 0): ComResp<VideoSign> =
        ApiClient.retrofit().signPlay(fileId, playablePercent)
}

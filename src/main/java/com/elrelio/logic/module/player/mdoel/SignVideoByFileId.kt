/*
 * Requests a play signature for fileId from the API's signPlay call, passing playablePercent and
 * returning the ComResp unchanged.
 */
package com.elrelio.logic.module.player.mdoel

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.VideoSign
import com.elrelio.service_lib.client.ApiClient

internal suspend fun signVideoByFileId(
    fileId: String, playablePercent: Int
): ComResp<VideoSign> =
    ApiClient.retrofit().signPlay(fileId, playablePercent)

package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Card
import com.elrelio.service_lib.client.ApiClient

internal suspend fun liveCardRequest(showCount: Int): ComResp<List<Card>> {
  return ApiClient.retrofit().courseLiveCard(showCount)
}

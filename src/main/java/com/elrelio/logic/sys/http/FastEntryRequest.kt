package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.FastEntry
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fastEntryRequest(): ComResp<FastEntry> {
  return ApiClient.retrofit().fastEntry()
}

package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.HomeTopWrap
import com.elrelio.service_lib.client.ApiClient

internal suspend fun homeTopCollectionRequest(): ComResp<HomeTopWrap> {
  return ApiClient.retrofit().getHomeShow5490()
}

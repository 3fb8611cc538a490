package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.EvaluateLabel
import com.elrelio.service_lib.client.ApiClient

internal suspend fun evaluateLabelRequest(labelType: Int): ComResp<List<EvaluateLabel>> {
  return ApiClient.retrofit().evaluateLabels(
      labelType = labelType)
}

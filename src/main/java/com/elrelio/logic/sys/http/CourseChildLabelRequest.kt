package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseChildLabel
import com.elrelio.service_lib.client.ApiClient

internal suspend fun courseChildLabelRequest(labelId: String): ComResp<List<CourseChildLabel>> {
  return ApiClient.retrofit().courseChildLabel(labelId = labelId)
}

package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.client.ApiClient

internal suspend fun courseLabelRequest(): ComResp<List<CourseLabel>> {
  return ApiClient.retrofit().courseLabel()
}

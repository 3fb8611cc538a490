package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseChildLabel
import com.elrelio.service_lib.client.ApiClient

/**
 * 加载新手专区数据
 */
internal suspend fun newerZoneFetch(labelId: String): ComResp<List<CourseChildLabel>>
        = ApiClient.retrofit().newerZone(labelId)

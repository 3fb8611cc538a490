/*
 * Suspends on the Retrofit mallCategory call and returns the ComResp wrapping a
 * MallCategory list.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.MallCategory
import com.elrelio.service_lib.client.ApiClient

internal suspend fun mallCategoryFetch(): ComResp<List<MallCategory>>
        = ApiClient.retrofit().mallCategory()

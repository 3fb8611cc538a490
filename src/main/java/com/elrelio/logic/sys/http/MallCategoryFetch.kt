/*
 * Suspends on the Retrofit mallCategory call and returns the nullable ComResp wrapping a
 * MallCategory list.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.MallCategory
import com.elrelio.service_lib.client.ApiClient

private suspend fun mallCategoryFetch(): ComResp<List<MallCategory>>?
        = ApiClient.retrofit().mallCategory()

/*
 * Suspends on ApiStores.newsType through the store from ApiClient.retrofit() and returns the
 * wrapped NewsType list unchanged, with no error handling.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ApiStores
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.NewsType
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchNewsType(): ComResp<List<NewsType>> {
    val stores: ApiStores = ApiClient.retrofit()
    return stores.newsType()
}

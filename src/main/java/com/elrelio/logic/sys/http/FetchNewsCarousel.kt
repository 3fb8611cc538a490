/*
 * Fetches the carousel list by getting ApiStores from ApiClient.retrofit() and suspending on
 * newsCarousel; any exception reaches the caller.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ApiStores
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.News
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchNewsCarousel(): ComResp<List<News>> {
    val stores: ApiStores = ApiClient.retrofit()
    return stores.newsCarousel()
}

/*
 * Suspends on ApiStores.pageLayout through the store from ApiClient.retrofit() and returns the
 * wrapped PageLayout as received, with no error handling.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ApiStores
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.PageLayout
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchPageLayout(): ComResp<PageLayout> {
    val stores: ApiStores = ApiClient.retrofit()
    return stores.pageLayout()
}

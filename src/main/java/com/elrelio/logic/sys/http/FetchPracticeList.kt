/*
 * Suspends on ApiStores.dailyPractice through the ApiClient.retrofit() store and returns the
 * DailyPractice list in its ComResp wrapper, unchanged.
 */
package com.elrelio.logic.sys.http

import com.elrelio.service_lib.api.ApiStores
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.DailyPractice
import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchPracticeList(): ComResp<List<DailyPractice>> {
    val stores: ApiStores = ApiClient.retrofit()
    return stores.dailyPractice()
}

/*
 * Fetches a fresh response and compares it with the cached one, so observers and the stored cache
 * change only when the data differs.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.HomeTopWrap

// Fetches fresh data and only posts/saves it when it differs from the cached response.
suspend fun CourseHomeViewModel.diffCacheRefresh( diffApi: RequestApi<HomeTopWrap>, cache: ComResp<HomeTopWrap>?,api: RequestApi<HomeTopWrap>) {
    val resp = request { diffApi.getNet() }
    if (diffApi.diff(cache, resp)) {
        repository.postValue(api.state(resp?.data))
        // A null response is never saved, so the cache keeps its old entry.
        resp?.let { saveHttpCache(diffApi.key, it) }
    }
}

/*
 * Posts home data for the screen; only a refresh reaches the network, and only that path invokes
 * the callback.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.bean.HomeTopWrap

suspend fun CourseHomeViewModel.fetchNowBody( api: RequestApi<HomeTopWrap>, isRefresh: Boolean, callBack: ((HomeTopWrap) -> Unit)?) {
    if (!isRefresh) {
        val cache = fetchHttpCache(api.key, api.type)
        // Even a missing cache is posted, as a state built from null, before the background diff
        // runs.
        repository.postValue(api.state(cache?.data))

        newIOLaunch {
            diffCacheRefresh(api, cache, api)
        }
        return
    }
    val resp = request { api.getNet() }
    repository.postValue(api.state(resp?.data))
    // The callback is skipped when the request or its data is null.
    resp?.data?.let { data -> callBack?.invoke(data) }
    resp?.let { newIOLaunch { saveHttpCache(api.key,it) } }
}

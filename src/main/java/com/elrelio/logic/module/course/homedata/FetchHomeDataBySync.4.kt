/*
 * Loads home data cache-first: if a cache exists and no refresh is asked for, it posts and returns
 * the cached data and then checks the network in a background launch.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.bean.HomeTopWrap

suspend fun CourseHomeViewModel.fetchHomeDataBySync(api: RequestApi, isRefresh: Boolean): HomeTopWrap? {
    val cache = fetchHttpCache(api.key, api.type)
    if (cache != null && !isRefresh) {
        repository.postValue(api.state(cache.data))

        newIOLaunch {
            diffCacheRefresh(api, cache, api)
        }
        return cache.data
    }
    // Otherwise it waits for the network.
    val resp = request { api.getNet() }
    // This is posted even when the request fails, so observers get a state built from null.
    repository.postValue(api.state(resp?.data))

    resp?.let {
        newIOLaunch {
            saveHttpCache(api.key, it)
        }
    }
    return resp?.data
}

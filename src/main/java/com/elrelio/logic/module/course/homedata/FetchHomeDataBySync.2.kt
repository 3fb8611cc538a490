/*
 * Gives the course home view model a cache-first load that posts each result to repository as a
 * state and keeps the HTTP cache current.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

/**
 * Loads data for [api]: a cached response is posted and returned at once while a fresh request runs
 * in the background; otherwise the network result is posted, cached and returned.
 */
suspend fun <T> CourseHomeViewModel.fetchHomeDataBySync(
    api: RequestApi<T>,
    isRefresh: Boolean
): T? {
    val cache: ComResp<T>? = fetchHttpCache(api.key, api.type)
    // A refresh skips the cache even when one exists.
    return if (null != cache && !isRefresh) {
        repository.postValue(api.state(cache.data))

        newIOLaunch {
            val netData = request { api.getNet() }
            val diff = api.diff(cache, netData)
            // Only changed network data is reposted and cached.
            if (diff) {
                repository.postValue(api.state(netData?.data))
                netData?.let { saveHttpCache(api.key, it) }
            }
        }
        cache.data
    } else {
        val netData = request { api.getNet() }
        // A null request result still posts a null-data state, and nothing is cached.
        repository.postValue(api.state(netData?.data))
        netData?.let { newIOLaunch { saveHttpCache(api.key, it) } }
        netData?.data
    }
}

/*
 * Returns a RequestApi's course labels, either from the cache or from the network. With a cached
 * ComResp and isRefresh false, it posts and returns the cached data. A launched job then fetches
 * from the network, and posts and caches that result only if request.diff reports a change.
 * Otherwise, it fetches from the network, then posts and returns that data, saving a non-null
 * response in a separate launch.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.HomeTopWrap

suspend fun CourseHomeViewModel.fetchHomeDataBySync(
    request: RequestApi,
    isRefresh: Boolean = true
): List<CourseLabel>? {
    val catchData = fetchHttpCache(request.key, request.type) as? ComResp<*>
    // A cache miss takes the network path even when isRefresh is false.
    if (catchData != null && !isRefresh) {
      // Return the cached data and update it from the network in the background
      repository.postValue(request.state(catchData.data))
        newIOLaunch {
            val newInternetData = this@fetchHomeDataBySync.request { request.getNet() as? ComResp<List<CourseLabel>> }
            if (request.diff(catchData, newInternetData)) {
              repository.postValue(
                  request.state(newInternetData?.data)
              )
                newInternetData?.run { saveHttpCache(request.key, newInternetData) }
            }
        }
        return (catchData.data as List<CourseLabel>?)
    } else {
        val newInternetData =
            this.request {
                request.getNet() as? ComResp<List<CourseLabel>>
            }
       repository.postValue(request.state(newInternetData?.data))
        newInternetData?.run {
            newIOLaunch {
                saveHttpCache(request.key, newInternetData)
            }
        }
        return newInternetData?.data
    }
}

/*
 * Gives the course home view model a cache-first load that posts each result to repository as a
 * state and keeps the HTTP cache current.
 */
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

/*
 * Serves home data cache-first: unless refreshing, a cached response is posted and returned at
 * once while a background launch re-fetches and compares; otherwise the network response is posted
 * and returned.
 */
/**
 * 先读取本地缓存：有缓存且非刷新时直接投递缓存数据，并在后台请求网络比对更新；
 * 否则请求网络，投递结果，并在后台保存缓存。
 */
suspend fun <T> fetchHomeDataBySync(api: RequestApi<T>, viewModel: CourseHomeViewModel, isRefresh: Boolean): T? {
    var cache: ComResp<T>? = viewModel.fetchHttpCache(api.key, api.type)
    if (cache != null && !isRefresh) {
        viewModel.repository.postValue(api.state(cache.data))
        viewModel.newIOLaunch(diffCacheUpdate(viewModel, api, cache, viewModel, api))
        return cache.data
    }
    cache = viewModel.request(netRequest(api))
    viewModel.repository.postValue(api.state(cache?.data))
    // Only a non-null network response is saved, in a separate background launch.
    cache?.let { viewModel.newIOLaunch(saveCacheLater(viewModel, api, it)) }
    return cache?.data
}

/*
 * Loads home data cache-first: if a cache exists and no refresh is asked for, it posts and returns
 * the cached data and then checks the network in a background launch.
 */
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

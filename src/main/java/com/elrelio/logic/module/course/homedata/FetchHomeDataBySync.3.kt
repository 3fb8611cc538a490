/*
 * Serves home data cache-first: unless refreshing, a cached response is posted and returned at
 * once while a background launch re-fetches and compares; otherwise the network response is posted
 * and returned.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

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

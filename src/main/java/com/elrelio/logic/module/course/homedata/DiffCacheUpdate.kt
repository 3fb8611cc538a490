/*
 * Builds a background block that re-fetches and acts only when api.diff finds the response differs
 * from the cached one.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

import kotlinx.coroutines.CoroutineScope

/**
 * 缓存差异更新协程片段：请求网络数据，与缓存不同时投递新状态并保存缓存。
 */
fun <T> diffCacheUpdate(viewModel: CourseHomeViewModel, api: RequestApi<T>, cache: ComResp<T>?, ownerViewModel: CourseHomeViewModel, stateApi: RequestApi<T>): suspend CoroutineScope.() -> Unit = {
    val resp = viewModel.request(netRequest(api))
    if (api.diff(cache, resp)) {
        // State is posted even for a null resp, but only a non-null resp is saved.
        ownerViewModel.repository.postValue(stateApi.state(resp?.data))
        resp?.let { viewModel.saveHttpCache(api.key, it) }
    }
}

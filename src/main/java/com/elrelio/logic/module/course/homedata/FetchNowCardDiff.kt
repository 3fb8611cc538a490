/*
 * Requests the card again; only when api.diff reports a change from the cache does it post the new
 * state and cache a non-null response.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

/**
 * 与缓存对比，数据有变化时更新页面并保存缓存
 */
suspend fun CourseHomeViewModel.fetchNowCardDiff(api: RequestApi<Any>, cache: ComResp<Any>?) {
    val net = request { api.fetchNowCardDiffNet() }
    if (api.diff(cache, net)) {
        repository.postValue(api.state(net?.data))
        if (net != null) {
            saveHttpCache(api.key, net)
        }
    }
}

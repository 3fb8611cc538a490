/*
 * Loads one home section through a RequestApi and posts its state to the view model's repository.
 * It works cache-first, with a network check afterwards, or network-only when refreshing.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

class FetchAllCoroutine<T>(private val model: CourseHomeViewModel,
                           private val api: RequestApi<T>,
                           private val isRefresh: Boolean,
                           private val callBack: ((T) -> Unit)?) {

    suspend fun run() {
        if (!isRefresh) {
            // Show the cached data first, then reload in the background and update only on change
            val cache = model.fetchHttpCache(api.getKey(), api.getType()) as ComResp<T>?
            model.repository.postValue(api.state(cache?.data))
            model.newIOLaunch {
                val net = model.request { api.getNet() } as ComResp<T>?
                if (api.diff(cache, net)) {
                    model.repository.postValue(api.state(net?.data))
                    if (net != null) model.saveHttpCache(api.getKey(), net)
                }
            }
        } else {
            // On refresh the cache is skipped, and the state is posted even when the response is
            // null, giving api.state(null).
            val net = model.request { api.getNet() } as ComResp<T>?
            model.repository.postValue(api.state(net?.data))
            if (net != null) {
                // The callback runs only with non-null data, and saving is put in a separate
                // launch after the state is posted.
                net.data?.also { callBack?.invoke(it) }
                model.newIOLaunch { model.saveHttpCache(api.getKey(), net) }
            }
        }
    }
}

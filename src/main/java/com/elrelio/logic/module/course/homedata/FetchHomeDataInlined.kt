/*
 * Puts one section's state into model.repository using either a blocking network load or
 * cache-then-network. With isRefresh it awaits api.getNet through model.request, posts api.state
 * of the data and caches the response under api.key in a model.newIOLaunch coroutine. Without it,
 * cached state is posted at once and a newIOLaunch coroutine refetches, overwriting state and
 * cache only when api.diff reports a change.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp
import kotlinx.coroutines.CoroutineScope

class FetchHomeDataInlined<T>(
    private val api: RequestApi<T>,
    private val isRefresh: Boolean,
    private val model: CourseHomeViewModel,
    private val callBack: ((Any) -> Unit)?
) {
    suspend fun invoke(scope: CoroutineScope) {
        if (isRefresh) {
            val bean: ComResp<T>? = model.request { api.getNet() }
            model.repository.postValue(api.state(bean?.data))
            // callBack runs only on the refresh path and never with null data.
            bean?.data?.let { callBack?.invoke(it) }
            bean?.let { resp ->
                model.newIOLaunch { model.saveHttpCache(api.key, resp) }
            }
        } else {
            // Show the cached data first, then reload from the network and update only when it differs
            val cacheBean: ComResp<T>? = model.fetchHttpCache(api.key, api.type)
            model.repository.postValue(api.state(cacheBean?.data))
            model.newIOLaunch {
                val netBean: ComResp<T>? = model.request { api.getNet() }
                if (api.diff(cacheBean, netBean)) {
                    model.repository.postValue(api.state(netBean?.data))
                    netBean?.let { model.saveHttpCache(api.key, it) }
                }
            }
        }
    }
}

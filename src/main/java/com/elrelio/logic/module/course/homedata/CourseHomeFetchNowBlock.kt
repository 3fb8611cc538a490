/*
 * Loads one section's state into model.repository from api. On refresh it waits for api.getNet
 * through model.request, posts that state, passes non-null data to callBack and saves the response
 * under api.key in a model.newIOLaunch coroutine. Otherwise it posts the cached state first, then
 * a newIOLaunch coroutine fetches again and posts and caches only what api.diff flags.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp
import kotlinx.coroutines.CoroutineScope

class CourseHomeFetchNowBlock(
    private val api: RequestApi<Any?>,
    private val isRefresh: Boolean,
    private val model: CourseHomeViewModel,
    private val callBack: ((Any) -> Unit)?
) {
    suspend fun invoke(scope: CoroutineScope) {
        if (isRefresh) {
            val resp: ComResp<*>? = model.request { api.getNet() }
            model.repository.postValue(api.state(resp?.data))
            resp?.data?.let { callBack?.invoke(it) }
            resp?.let { model.newIOLaunch { model.saveHttpCache(api.key, it) } }
        } else {
            // Show the cached data first, then reload from the network and update only when it differs
            val cacheBean: ComResp<*>? = model.fetchHttpCache<Any?>(api.key, api.type)
            model.repository.postValue(api.state(cacheBean?.data))
            model.newIOLaunch {
                val netBean: ComResp<*>? = model.request { api.getNet() }
                // Compares against the cacheBean already posted above, not against a fresh cache
                // read.
                if (api.diff(cacheBean, netBean)) {
                    model.repository.postValue(api.state(netBean?.data))
                    netBean?.let { model.saveHttpCache(api.key, it) }
                }
            }
        }
    }
}

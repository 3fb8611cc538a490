/*
 * Runs the background network check that follows a cached display: it requests through
 * RefreshNewerZoneFetchCall3, diffs the reply against the cache, and only on a difference posts
 * the new state and saves it.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

internal class RefreshNewerZoneFetchStep3(
    private val viewModel: CourseHomeViewModel,
    private val diffApi: RequestApi<Any>,
    private val cache: ComResp<Any>?,
    private val api: RequestApi<Any>
) {
    suspend fun run() {
        val netResp = viewModel.request(RefreshNewerZoneFetchCall3(diffApi)) as ComResp<Any>?
        // Only publish and store the network result when it differs from the cached one
        if (diffApi.diff(cache, netResp)) {
            viewModel.repository.postValue(api.state(netResp?.data))
            // A null reply can still post api.state(null) when the diff allows it, but it is never
            // written to the HTTP cache.
            if (netResp != null) {
                viewModel.saveHttpCache(diffApi.key, netResp)
            }
        }
    }
}

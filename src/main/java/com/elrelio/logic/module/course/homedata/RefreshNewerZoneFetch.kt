/*
 * Loads newer-zone data in one of two orders: without refresh it shows the stored cache first and
 * checks the network on a new IO coroutine; with refresh it awaits the network first.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp

internal class RefreshNewerZoneFetch(
    private val api: RequestApi<Any>,
    private val isRefresh: Boolean,
    private val viewModel: CourseHomeViewModel,
    private val callBack: ((Any) -> Unit)?,
) {
    suspend fun run() {
        if (isRefresh.not()) {
            // Show the cached data first, then check the network in the background
            val cache = viewModel.fetchHttpCache(api.key, api.type) as ComResp<Any>?
            viewModel.repository.postValue(api.state(cache?.data))
            // api is passed both as diffApi and api, so the same key, diff and state mapping
            // apply.
            viewModel.newIOLaunch { RefreshNewerZoneFetchStep3(viewModel, api, cache, api).run() }
        } else {
            val netResp = viewModel.request(RefreshNewerZoneFetchCall1(api)) as ComResp<Any>?
            viewModel.repository.postValue(api.state(netResp?.data))
            netResp?.data?.let {
                callBack?.invoke(it)
            }
            // A null response skips step 2 and the callback but still posts api.state(null).
            netResp?.let {
                viewModel.newIOLaunch { RefreshNewerZoneFetchStep2(viewModel, api, it).run() }
            }
        }
    }
}

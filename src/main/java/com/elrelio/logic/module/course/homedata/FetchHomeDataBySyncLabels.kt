/*
 * Loads the course label list, showing cached labels first unless fresh is set and queueing
 * LabelsDiffRefresh to compare them with the network. Otherwise it fetches from the network, posts
 * the result, queues LabelsSaveCache and returns the labels.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseChildLabel
import kotlinx.coroutines.CoroutineScope

class FetchHomeDataBySyncLabels(private val viewModel: CourseHomeViewModel,
                                private val api: RequestApi<*>, private val fresh: Boolean) :
    suspend (CoroutineScope) -> List<CourseChildLabel>? {

    override suspend fun invoke(scope: CoroutineScope): List<CourseChildLabel>? {
        var cache: ComResp<List<CourseChildLabel>>? = null

        val cacheLabels = viewModel.fetchHttpCache<ComResp<List<CourseChildLabel>>>(
            api.key, api.type)

        // With fresh true, an existing cache is read but skipped, so a refresh always hits the
        // network.
        if (cacheLabels != null && !fresh) {
            cache = cacheLabels
            viewModel.repository.postValue(api.state(cacheLabels.data))
            viewModel.newIOLaunch(LabelsDiffRefresh(viewModel, api, cache, viewModel, api))
            return cache.data
        }

        val respLabels = viewModel.request(LabelsNetFetch(api))
        viewModel.repository.postValue(api.state(respLabels?.data))

        // Only a non-null response is cached and returned. Otherwise the result is null.
        if (respLabels != null) {
            viewModel.newIOLaunch(LabelsSaveCache(viewModel, api, respLabels))
            cache = respLabels
        }

        return cache?.data
    }
}

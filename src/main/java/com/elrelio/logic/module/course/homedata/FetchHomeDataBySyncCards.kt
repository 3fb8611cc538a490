/*
 * Loads the home card list, showing cached cards first unless fresh is set and queueing
 * CardsDiffRefresh to compare them with the network. Otherwise it fetches from the network, posts
 * the result, queues CardsSaveCache and returns the cards.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Card
import kotlinx.coroutines.CoroutineScope

/**
 * 先读取缓存；非刷新且缓存存在时直接渲染缓存并在后台比对网络数据，
 * 否则拉取网络数据、渲染并写入缓存
 */
class FetchHomeDataBySyncCards(private val viewModel: CourseHomeViewModel,
                               private val api: RequestApi<*>, private val fresh: Boolean) :
    suspend (CoroutineScope) -> List<Card>? {

    override suspend fun invoke(scope: CoroutineScope): List<Card>? {
        var cardsCache: ComResp<List<Card>>? = null

        val cache = viewModel.fetchHttpCache<ComResp<List<Card>>>(api.key, api.type)

        // With fresh true, an existing cache is read but skipped, so a refresh always hits the
        // network.
        if (cache != null && !fresh) {
            cardsCache = cache
            viewModel.repository.postValue(api.state(cache.data))
            viewModel.newIOLaunch(CardsDiffRefresh(viewModel, api, cache, viewModel, api))
            return cardsCache.data
        }

        val respCards = viewModel.request(CardsNetFetch(api))
        // A null response still posts state, built from null data.
        viewModel.repository.postValue(api.state(respCards?.data))

        if (respCards != null) {
            viewModel.newIOLaunch(CardsSaveCache(viewModel, api, respCards))
            cardsCache = respCards
        }

        return cardsCache?.data
    }
}

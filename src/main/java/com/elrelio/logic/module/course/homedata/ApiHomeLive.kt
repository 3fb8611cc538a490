/*
 * Binds the home live cards to a cache entry obtained by calling COURSE_LIVE() on every lookup.
 * Loaded data becomes a HomeLiveState, and responses are diffed as lists.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Card

object ApiHomeLive : RequestApi<List<Card>> {

    override fun getCache(): ApiCache<ComResp<List<Card>>> {
        return ApiCache.COURSE_LIVE()
    }

    override fun state(data: List<Card>?): HomeUIState {
        return HomeUIState.HomeLiveState(data)
    }

    override fun diff(cache: ComResp<List<Card>>?, net: ComResp<List<Card>>?): Boolean {
        return diffList(cache, net)
    }
}

/*
 * Binds the single home top wrapper object to its cache entry and to a HomeTopCollection state.
 * Because the payload is one object rather than a list, cache and network responses are compared
 * with diffAny.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.HomeTopWrap

object ApiHomeTopCollection : RequestApi<HomeTopWrap> {

    override fun getCache(): ApiCache<ComResp<HomeTopWrap>> {
        return ApiCache.COURSE_HOME_TOP_COLLECTION
    }

    override fun state(data: HomeTopWrap?): HomeUIState {
        return HomeUIState.HomeTopCollection(data)
    }

    override fun diff(cache: ComResp<HomeTopWrap>?, net: ComResp<HomeTopWrap>?): Boolean {
        return diffAny(cache, net)
    }
}

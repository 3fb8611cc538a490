/*
 * Per-label request for child labels. The cache entry is built from labelId, so each label caches
 * separately, but the NewerZoneState it produces does not carry labelId. Diffing uses the list
 * comparison.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseChildLabel

class ApiNewerZone(val labelId: String) : RequestApi<List<CourseChildLabel>> {

    override fun getCache(): ApiCache<ComResp<List<CourseChildLabel>>> {
        return ApiCache.NEWER_ZONE(labelId)
    }

    override fun state(data: List<CourseChildLabel>?): HomeUIState {
        return HomeUIState.NewerZoneState(data)
    }

    override fun diff(
        cache: ComResp<List<CourseChildLabel>>?,
        net: ComResp<List<CourseChildLabel>>?
    ): Boolean {
        return diffList(cache, net)
    }
}

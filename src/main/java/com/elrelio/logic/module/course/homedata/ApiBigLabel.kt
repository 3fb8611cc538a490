/*
 * Binds the top-level course label list to its fixed cache entry and wraps loaded data as a
 * BigLabelState. Cached and network responses are compared with the shared list diff.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseLabel

object ApiBigLabel : RequestApi<List<CourseLabel>> {

    override fun getCache(): ApiCache<ComResp<List<CourseLabel>>> {
        return ApiCache.COURSE_LABEL
    }

    override fun state(data: List<CourseLabel>?): HomeUIState {
        return HomeUIState.BigLabelState(data)
    }

    override fun diff(
        cache: ComResp<List<CourseLabel>>?,
        net: ComResp<List<CourseLabel>>?
    ): Boolean {
        return diffList(cache, net)
    }
}

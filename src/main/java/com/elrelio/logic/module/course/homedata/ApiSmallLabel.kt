/*
 * Per-label request for child labels, cached under an entry built from labelId. Unlike
 * ApiNewerZone, the SmallLabelState it builds carries labelId alongside the data, and responses
 * are diffed as lists.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseChildLabel

class ApiSmallLabel(val labelId: String) : RequestApi<List<CourseChildLabel>> {

    override fun getCache(): ApiCache<ComResp<List<CourseChildLabel>>> {
        return ApiCache.COURSE_CHILD_LABEL(labelId)
    }

    override fun state(data: List<CourseChildLabel>?): HomeUIState {
        return HomeUIState.SmallLabelState(data, labelId)
    }

    override fun diff(
        cache: ComResp<List<CourseChildLabel>>?,
        net: ComResp<List<CourseChildLabel>>?
    ): Boolean {
        return diffList(cache, net)
    }
}

/*
 * Does the same network fetch as LabelsNetFetch, as its own type used by LabelsDiffRefresh's
 * comparison.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseChildLabel

class DiffLabelsNetFetch(private val api: RequestApi<*>) : suspend () -> ComResp<List<CourseChildLabel>>? {
    override suspend fun invoke() = api.getNet() as ComResp<List<CourseChildLabel>>?
}

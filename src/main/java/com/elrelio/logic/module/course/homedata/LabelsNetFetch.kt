/*
 * Fetches course labels from the network by casting the untyped api.getNet result to a nullable
 * labels response.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseChildLabel

class LabelsNetFetch(private val api: RequestApi<*>) : suspend () -> ComResp<List<CourseChildLabel>>? {
    override suspend fun invoke() = api.getNet() as ComResp<List<CourseChildLabel>>?
}

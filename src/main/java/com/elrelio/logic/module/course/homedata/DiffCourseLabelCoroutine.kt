/*
 * Requests course labels and compares them with the supplied cache via api.diff. Only on a change
 * does it post stateApi's state to outerModel's repository and save the response through model.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseChildLabel

class DiffCourseLabelCoroutine(private val model: CourseHomeViewModel,
                               private val outerModel: CourseHomeViewModel,
                               private val api: RequestApi<List<CourseChildLabel>>,
                               private val cache: ComResp<List<CourseChildLabel>>?,
                               private val stateApi: RequestApi<List<CourseChildLabel>>) {

    suspend fun run() {
        val net = model.request { api.getNet() }
        if (api.diff(cache, net)) {
            outerModel.repository.postValue(stateApi.state(net?.data))
            // A null response still posts a state but is never cached.
            net?.run { model.saveHttpCache(api.key, this) }
        }
    }
}

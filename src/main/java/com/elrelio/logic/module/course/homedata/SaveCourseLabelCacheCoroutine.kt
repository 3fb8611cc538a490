/*
 * Writes an already fetched course-label response into the view model's HTTP cache under the api
 * key, without requesting or comparing anything.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseChildLabel

class SaveCourseLabelCacheCoroutine(private val model: CourseHomeViewModel,
                                    private val api: RequestApi<List<CourseChildLabel>>,
                                    private val resp: ComResp<List<CourseChildLabel>>) {


    suspend fun run() {
        model.saveHttpCache(api.key, resp)
    }
}

/*
 * Invokable wrapper that performs the course-label network request through the given RequestApi.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.bean.CourseChildLabel

class CourseLabelNetRequest(private val api: RequestApi<List<CourseChildLabel>>) {

    suspend operator fun invoke() = api.getNet()
}

/*
 * Suspending call that fetches a course's tab list through the shared ApiClient, always passing 1
 * as the second argument.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseTabBean
import com.elrelio.service_lib.client.ApiClient

suspend fun courseDetailsTabRequest(courseId: String): ComResp<List<CourseTabBean>> {
    return ApiClient.retrofit().courseDetailTab(courseId, 1)
}

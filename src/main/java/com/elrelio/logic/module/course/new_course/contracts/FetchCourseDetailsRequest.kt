/*
 * Suspends on the courseDetail API call for the given course id.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.client.ApiClient

suspend fun fetchCourseDetailsRequest(courseId: String) = ApiClient.retrofit().courseDetail(courseId)

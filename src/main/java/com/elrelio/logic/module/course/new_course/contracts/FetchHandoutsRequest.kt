/*
 * Suspends on the fetchCourseHandouts API call for one section id.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.client.ApiClient

suspend fun fetchHandoutsRequest(sectionId: String) = ApiClient.retrofit().fetchCourseHandouts(sectionId)

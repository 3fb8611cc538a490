/*
 * Fetches a section's highlights through the shared Retrofit client's outlookList call.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.client.ApiClient

internal suspend fun fetchHighlightsRequest(sectionId: Long) =
    ApiClient.retrofit().outlookList(sectionId)

/*
 * Posts a live report built from the content, the presenter's sectionId (an empty string when
 * null) and the current user id converted to a string.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.UserController
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.client.ApiClient

suspend fun reportLiveRequest(content: String, liveP: CourseLivePresenter): ComResp<Any> {
    return ApiClient.retrofit().toReportLive(hashMapOf(
        "content" to content,
        "sectionId" to (liveP.sectionId ?: ""),
        "userid" to UserController.userId().toString()
    ))
}

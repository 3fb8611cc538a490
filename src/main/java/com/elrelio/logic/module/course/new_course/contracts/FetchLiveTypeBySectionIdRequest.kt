/*
 * Suspends on one network call that fetches the live type for a section, passing the numeric id as
 * it is.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.client.ApiClient

internal class FetchLiveTypeBySectionIdRequest(private val id: Long) {
    suspend operator fun invoke(): ComResp<Int> {
        return ApiClient.retrofit().liveTypeBySectionId(id)
    }
}

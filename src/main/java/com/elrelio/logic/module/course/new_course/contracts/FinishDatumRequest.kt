/*
 * Suspends on one network call that reports a section's handouts as finished, sending the section
 * id converted to a string.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.client.ApiClient

internal class FinishDatumRequest(private val sectionId: Int) {
    suspend operator fun invoke(): ComResp<Boolean> {
        return ApiClient.retrofit().planHandoutsFinish(sectionId.toString())
    }
}

/*
 * Wraps one suspending network call that asks the server whether a section is complete, sending
 * the section's id converted to a string.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.client.ApiClient

internal class CheckSectionCompleteStateRequest(private val section: Section) {
    suspend operator fun invoke(): ComResp<Boolean> {
        return ApiClient.retrofit().checkSectionCompleteState(section.id.toString())
    }
}

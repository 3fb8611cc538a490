/*
 * Holds a section id and, when invoked inside a coroutine, fetches that section's notes from the
 * shared Retrofit client.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.SectionNoteResp
import com.elrelio.service_lib.client.ApiClient

internal class LoadSectionNotesRequest(
    private val sectionId: String
) {
    suspend operator fun invoke(): ComResp<SectionNoteResp> =
        ApiClient.retrofit().sectionNotes(sectionId)
}

/*
 * When invoked in a coroutine, posts the flag and the note's noteSectionId as the request body
 * through the shared Retrofit client. No other field of the note is sent.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CorrelationNote
import com.elrelio.service_lib.api.bean.NoteUserSignSoResp
import com.elrelio.service_lib.api.bean.SignResult
import com.elrelio.service_lib.client.ApiClient

internal class MarkNoteRequest(
    private val flag: Boolean,
    private val note: CorrelationNote
) {
    suspend operator fun invoke(): ComResp<SignResult> =
        ApiClient.retrofit().noteSign(NoteUserSignSoResp(flag, note.noteSectionId))
}

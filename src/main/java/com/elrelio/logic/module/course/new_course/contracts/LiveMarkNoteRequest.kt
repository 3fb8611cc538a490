/*
 * Sends a note sign request for one section through the shared Retrofit client and returns the
 * server's SignResult response unchanged.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.NoteUserSignSoResp
import com.elrelio.service_lib.api.bean.SignResult
import com.elrelio.service_lib.client.ApiClient

suspend fun liveMarkNoteRequest(flag: Boolean, sectionId: Int): ComResp<SignResult> {
    return ApiClient.retrofit().noteSign(NoteUserSignSoResp(flag, sectionId))
}

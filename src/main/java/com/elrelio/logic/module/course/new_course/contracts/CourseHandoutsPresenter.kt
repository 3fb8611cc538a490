/*
 * Wraps the base presenter's callback-style request helper in a suspend function, so coroutine
 * callers can await the note sign call through ApiClient's retrofit service without a loading
 * indicator.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.bean.NoteUserSignSoResp
import com.elrelio.service_lib.api.bean.SignResult
import com.elrelio.service_lib.client.ApiClient
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Passes the given view to BaseRCPresenter, whose request helper this presenter uses.
 */
class CourseHandoutsPresenter(handoutsView: CourseHandoutsView) : BaseRCPresenter<CourseHandoutsView>(handoutsView) {

    // Resumes with the response data, or with null when the request fails.
    suspend fun updateRelatedNoteMark(resp: NoteUserSignSoResp): SignResult? = suspendCoroutine { continuation ->
        request(
            { ApiClient.retrofit().noteSign(resp) },
            { continuation.resume(it.data) },
            { continuation.resume(null) },
            loading = false,
        )
    }
}

/*
 * The failure callback paired with ResumeWithDxMissionFinish. The HttpError is dropped, so the
 * caller gets the same null for a failed request as for a response with empty data.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError
import com.elrelio.service_lib.api.bean.DxMissionFinishResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResumeWithDxMissionFailure(private val spc: Continuation<DxMissionFinishResult?>) :
    (HttpError) -> Unit {
    // A failed request resumes with no result instead of an exception.
    override fun invoke(error: HttpError) {
        spc.resume(null)
    }
}

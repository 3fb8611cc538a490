/*
 * Resumes a waiting coroutine with the HTTP error as a failure, so the suspended caller sees it
 * thrown; an inactive continuation is left untouched.
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.HttpError
import com.elrelio.service_lib.api.ComResp
import kotlinx.coroutines.CancellableContinuation

class ResumeWithError(
    private val continuation: CancellableContinuation<ComResp<*>>
): (HttpError) -> Unit {

    override fun invoke(it: HttpError) {
        if (continuation.isActive) {
            continuation.resumeWith(Result.failure(it))
        }
    }
}

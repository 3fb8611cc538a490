/*
 * Resumes a waiting coroutine with the response only while it is active, so a late or repeated
 * callback does nothing.
 */
package com.elrelio.logic.sys.base

import com.elrelio.service_lib.api.ComResp
import kotlinx.coroutines.CancellableContinuation

class ResumeWithSuccess(
    val continuation: CancellableContinuation<ComResp<*>>
): (ComResp<*>) -> Unit {

    override fun invoke(it: ComResp<*>) {
        if (continuation.isActive) {
            continuation.resumeWith(Result.success(it))
        }
    }
}

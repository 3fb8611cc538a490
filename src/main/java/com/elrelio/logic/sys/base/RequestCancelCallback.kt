/*
 * Adapts a requester to a callback that takes a Throwable and cancels it, whichever throwable
 * triggered the call.
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.HttpRequest

// Cancels the running request when the waiting coroutine is cancelled.
class RequestCancelCallback(
    private val requester: HttpRequest.Requester
): (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        requester.cancel()
    }
}

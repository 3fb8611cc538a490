/*
 * Forwards an HTTP error to the optional handler; a null handler silently drops it.
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.HttpError

class RequestErrorCallback(
    private val error: ((HttpError) -> Unit)?
): (HttpError) -> Unit {

    override fun invoke(it: HttpError) {
        error?.invoke(it)
    }
}

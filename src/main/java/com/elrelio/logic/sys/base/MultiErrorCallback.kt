/*
 * Forwards a multi-request's HTTP error to the optional handler, or drops it.
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.HttpError

class MultiErrorCallback(
    private val error: ((HttpError) -> Unit)?
): (HttpError) -> Unit {

    override fun invoke(it: HttpError) {
        error?.invoke(it)
    }

}

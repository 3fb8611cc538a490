/*
 * Passes an HTTP error to the optional error callback; a null callback drops it.
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.HttpError

private class NetDiffError(
    private val error: ((HttpError) -> Unit)?
) : (HttpError) -> Unit {
    override fun invoke(httpError: HttpError) {
        this?.error?.invoke(httpError)
    }
}

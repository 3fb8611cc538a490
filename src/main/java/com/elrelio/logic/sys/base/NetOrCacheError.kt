/*
 * Keeps one HTTP error from construction and, when called with no arguments, hands it to the
 * optional error callback.
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.HttpError

//@Implement Net or cache error
private class NetOrCacheError(
    private val error: ((HttpError) -> Unit)?,
    private val httpError: HttpError
) : () -> Unit {
    override fun invoke() {
        this?.error?.invoke(httpError)
    }
}

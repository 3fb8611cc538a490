/*
 * Forwards an HttpError to the optional error callback, and a null callback ignores it.
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.HttpError

internal class NetErrorCallback(private val error: ((HttpError) -> Unit)?) :
    (HttpError) -> Unit {
    override fun invoke(it: HttpError) {
        error?.invoke(it)

    }
}

/*
 * Stateless error handler that shows an HTTP error through its own toast method.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.logic.sys.http.HttpError

private object ShowHttpErrorToast : (HttpError) -> Unit {
    override fun invoke(error: HttpError) { error.toast() }
}

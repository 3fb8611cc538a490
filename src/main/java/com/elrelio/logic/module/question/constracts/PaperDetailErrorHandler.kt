/*
 * Shows an HttpError from loading paper detail as a toast.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.http.HttpError

internal object PaperDetailErrorHandler : (HttpError) -> Unit {
    override fun invoke(it: HttpError) = it.toast()
}

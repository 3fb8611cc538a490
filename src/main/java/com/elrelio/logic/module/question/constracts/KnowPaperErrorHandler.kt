/*
 * Shows an HttpError from loading a knowledge paper as a toast.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.http.HttpError

internal object KnowPaperErrorHandler : (HttpError) -> Unit {
    override fun invoke(it: HttpError) = it.toast()
}

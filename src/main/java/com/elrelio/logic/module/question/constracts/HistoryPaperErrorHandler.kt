/*
 * Shows an HttpError from loading a history paper as a toast.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.http.HttpError

internal object HistoryPaperErrorHandler : (HttpError) -> Unit {
    override fun invoke(it: HttpError) = it.toast()
}

/*
 * Shows an HttpError from paper assembly to the user as a toast.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.http.HttpError

internal object AssemblyPaperErrorHandler : (HttpError) -> Unit {
    override fun invoke(it: HttpError) {
        it.toast()
    }
}

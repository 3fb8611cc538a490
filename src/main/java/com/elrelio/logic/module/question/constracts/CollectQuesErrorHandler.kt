/*
 * Shows an HttpError from collecting a question as a toast.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.http.HttpError

internal object CollectQuesErrorHandler : (HttpError) -> Unit {
    override fun invoke(it: HttpError) = it.toast()
}

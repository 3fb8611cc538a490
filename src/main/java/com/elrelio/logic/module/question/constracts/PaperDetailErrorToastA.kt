/*
 * A view-free error handler that only shows the error's toast.
 */
package com.elrelio.logic.module.question.constracts

import com.elrelio.logic.sys.http.HttpError

object PaperDetailErrorToastA : (HttpError) -> Unit {
    override fun invoke(error: HttpError) {
        error.toast()
    }
}

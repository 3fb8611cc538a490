/*
 * Error handler that shows the received HttpError through the error's own toast method.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.http.HttpError

internal object ToastTryNoteError : (HttpError) -> Unit {

    override fun invoke(it: HttpError) {
        it.toast()
    }
}

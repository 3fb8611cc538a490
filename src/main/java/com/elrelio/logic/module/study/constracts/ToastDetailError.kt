/*
 * Shows the received HttpError through its own toast method, behaving the same as
 * ToastTryNoteError.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.http.HttpError

internal object ToastDetailError : (HttpError) -> Unit {

    override fun invoke(it: HttpError) {
        it.toast()
    }
}

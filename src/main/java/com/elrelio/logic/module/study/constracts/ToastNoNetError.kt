/*
 * Error handler that always shows the no-network toast for any HttpError it receives, whatever the
 * error's actual cause.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.http.HttpError

internal object ToastNoNetError : (HttpError) -> Unit {

    override fun invoke(it: HttpError) {
        it.toastNoNet()
    }
}

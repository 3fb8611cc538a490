/*
 * Error callback that lets the HttpError show its own toast.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.logic.sys.http.HttpError

val uploadNoteErrorHandler: (HttpError) -> Unit = {
    it.toast()
}

/*
 * When marking a note fails, shows only the no-network toast.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError

internal object MarkNoteErrorHandler : (HttpError) -> Unit {
    override fun invoke(httpError: HttpError) {
        httpError.toastNoNet()
    }
}

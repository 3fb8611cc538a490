/*
 * Handles a failed note-count check by calling toast on the HttpError.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError

object CheckTryNoteCountErrorToast : (HttpError) -> Unit {
    override fun invoke(error: HttpError) {
        error.toast()

    }
}

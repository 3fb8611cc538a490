/*
 * Stateless error callback that reports a failed request only through the error's toastNoNet.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError

internal object SectionNoteListError : (HttpError) -> Unit {

    override fun invoke(error: HttpError) {
        error.toastNoNet()
    }
}

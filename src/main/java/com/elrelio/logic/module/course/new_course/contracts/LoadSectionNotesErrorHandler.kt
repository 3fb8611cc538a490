/*
 * When loading section notes fails, shows the error's no-network toast and does nothing else.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError

internal object LoadSectionNotesErrorHandler : (HttpError) -> Unit {
    override fun invoke(httpError: HttpError) {
        httpError.toastNoNet()
    }
}

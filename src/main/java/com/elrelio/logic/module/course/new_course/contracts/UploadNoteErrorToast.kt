/*
 * A shared error callback that shows the HTTP error's own toast.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError

internal object UploadNoteErrorToast : (HttpError) -> Unit {
    override fun invoke(error: HttpError) {
        error.toast()
    }
}

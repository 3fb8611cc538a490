/*
 * Shows a short toast of the error's message, substituting an empty string when the message is
 * null.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.sys.http.HttpError

class ShieldMemberErrorToast(
    private val error: HttpError
) : (CourseLiveView) -> Unit {
    override fun invoke(view: CourseLiveView) {
        toastShort(error.message ?: "")
    }
}

/*
 * Ignores the HttpError's content and reports 0 for both shutupUntil and timeStamp to the
 * callback.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError

internal class ShieldOrMutedFailureNotify(
    private val callback: (shutupUntil: Long, timeStamp: Long) -> Unit
) : (HttpError) -> Unit {
    override operator fun invoke(error: HttpError) {
        callback(0, 0)
    }
}

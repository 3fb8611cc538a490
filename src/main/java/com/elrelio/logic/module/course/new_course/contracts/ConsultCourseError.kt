/*
 * Error handler that takes the same callback as the success path. Any HttpError becomes
 * callback(null), and the error itself is ignored.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError

class ConsultCourseError(
    private val callback: (String?) -> Unit,
) : (HttpError) -> Unit {

    override fun invoke(error: HttpError) = callback(null)

}

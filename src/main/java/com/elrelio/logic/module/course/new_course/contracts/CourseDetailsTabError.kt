/*
 * Stateless handler for a failed tab request that only toasts the HttpError.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError

object CourseDetailsTabError : (HttpError) -> Unit {
    override fun invoke(error: HttpError) = error.toast()
}

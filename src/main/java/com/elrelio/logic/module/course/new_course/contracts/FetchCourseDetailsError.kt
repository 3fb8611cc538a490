/*
 * Stateless handler for a failed course detail fetch that only toasts the HttpError.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError

object FetchCourseDetailsError : Function1<HttpError, Unit> {

    override fun invoke(error: HttpError) = error.toast()

}

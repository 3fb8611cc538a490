/*
 * Reports an HTTP error by calling its toast method.
 */
package com.elrelio.logic.module.course.constracts

import com.elrelio.logic.sys.http.HttpError

internal object CourseIndexError : (HttpError) -> Unit {

    override fun invoke(httpError: HttpError) {
        httpError.toast()
    }

}

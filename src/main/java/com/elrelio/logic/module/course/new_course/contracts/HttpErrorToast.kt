/*
 * A stateless error callback that just calls toast() on the failed request's HttpError.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError

/** 请求失败时提示错误 */
object HttpErrorToast : Function1<HttpError, Unit> {

    override fun invoke(error: HttpError) {
        error.toast()
    }
}

/*
 * Serves as an HttpError handler whose invocation leaves state and view untouched.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError

object MuteMemberErrorIgnore : (HttpError) -> Unit {
    override fun invoke(error: HttpError) {

    }
}

/*
 * Reports a failed coupon-taking HTTP request by showing the error's own toast.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError

internal object CoursePurchasePresenterTakeCouponErrorHandler : ((HttpError) -> Unit) {
    override fun invoke(error: HttpError) {
        error.toast()
    }
}

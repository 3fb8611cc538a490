/*
 * Holds an error handler that shows an HTTP error as a toast.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.sys.http.HttpError

internal val PlaceOrderErrorToast: (HttpError) -> Unit = { it.toast() }

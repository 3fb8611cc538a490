/*
 * Success handler that ignores the response body and shows evaluate_yet_commit as a short toast.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.service_lib.api.ComResp

object EvaluateAddToast : (ComResp<Any>) -> Unit {
    override fun invoke(resp: ComResp<Any>) {
        toastShort(R.string.evaluate_yet_commit)

    }
}

/*
 * Handles a report response by showing a fixed success toast, whatever the response contains.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.service_lib.api.ComResp

object ReportLiveSuccessToast : (ComResp<Any>) -> Unit {
    override fun invoke(resp: ComResp<Any>) {
        toastShort(R.string.more_tipOff_success)
    }
}

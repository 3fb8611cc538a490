/*
 * Routes a report-plan status response: a data value of 1 runs the generate action, and any other
 * value, including null, is passed to the confirmation callback.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp

internal class CheckReportPlanStatusCallback(
    private val onGenerate: () -> Unit,
    private val showConfirm: (Int?) -> Unit
) : (ComResp<Int>) -> Unit {

    override fun invoke(it: ComResp<Int>) {
        if (it.data == 1) {
            onGenerate.invoke()
        } else {
            showConfirm.invoke(it.data)
        }
    }
}

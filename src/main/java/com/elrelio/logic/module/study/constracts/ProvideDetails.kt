/*
 * Wraps a plan-details response and, when invoked, passes only its data payload to the view's
 * provideDetails; the response envelope never reaches the view.
 */
package com.elrelio.logic.module.study.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.PlanDetails

internal class ProvideDetails(
    private val resp: ComResp<PlanDetails>,
) : (PlanPlayerView) -> Unit {

    override fun invoke(view: PlanPlayerView) {
        view.provideDetails(resp.data)
    }
}

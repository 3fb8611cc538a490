/*
 * View action that hands a fetched reason list to MainSessionView, and a response with null data
 * throws when the action is invoked.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.AIReasonType

internal class FetchFeedbackReasonNotify(
    private val resp: ComResp<List<AIReasonType>>
) : (MainSessionView) -> Unit {

    override fun invoke(viewNotify: MainSessionView) {
        viewNotify.provideReasonList(resp.data!!)
    }
}

/*
 * Builds a view action that passes the url from a subscribe result to the view's
 * needSubscribeService.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.SubscribeResult

internal class NeedSubscribeServiceNotifier(
        private val resp: ComResp<SubscribeResult>
) : (CoursePurchaseView) -> Unit {
    /**
     * The response data is read only when the action runs.
     */
    override fun invoke(view: CoursePurchaseView) = view.needSubscribeService(resp.data.url)
}

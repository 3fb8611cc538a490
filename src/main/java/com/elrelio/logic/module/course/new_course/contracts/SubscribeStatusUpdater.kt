/*
 * Turns an integer subscribe response into a subscribed or not-subscribed view update.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp

internal class SubscribeStatusUpdater(
        private val resp: ComResp<Int>
) : (CoursePurchaseView) -> Unit {
    /**
     * Only a data value of exactly 1 counts as subscribed; any other value gives false.
     */
    override fun invoke(view: CoursePurchaseView) = view.updateSubscribe(resp.data == 1)
}

/*
 * Turns a shield-time response into a call of the two-argument callback with the response data's
 * shutupUntil and timeStamp unchanged. ShieldOrMutedFailureNotify takes the same callback type and
 * reports zeros instead.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.ShildData

internal class ShieldOrMutedSuccessNotify(
    private val callback: (shutupUntil: Long, timeStamp: Long) -> Unit
) : (ComResp<ShildData>) -> Unit {
    override operator fun invoke(resp: ComResp<ShildData>) {
        callback(resp.data.shutupUntil, resp.data.timeStamp)
    }
}

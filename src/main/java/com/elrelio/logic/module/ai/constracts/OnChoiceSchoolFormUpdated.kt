/*
 * Response handler that runs its callback only when the response data is true; null data throws a
 * NullPointerException.
 */
package com.elrelio.logic.module.ai.constracts

import com.elrelio.service_lib.api.ComResp

internal class OnChoiceSchoolFormUpdated(private val callback: () -> Unit) : (ComResp<Boolean>) -> Unit {
    override fun invoke(resp: ComResp<Boolean>) {
        if (resp.data!!) {
            callback.invoke()
        }
    }
}

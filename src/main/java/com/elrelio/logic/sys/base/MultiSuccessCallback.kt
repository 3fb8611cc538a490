/*
 * Passes the map of all responses to the optional handler; without one, success is ignored.
 */
package com.elrelio.logic.sys.base

import com.elrelio.service_lib.api.ComResp

class MultiSuccessCallback(
    private val success: ((Map<String, ComResp<*>>) -> Unit)?
): (Map<String, ComResp<*>>) -> Unit {

    override fun invoke(it: Map<String, ComResp<*>>) {
        success?.invoke(it)
    }
}

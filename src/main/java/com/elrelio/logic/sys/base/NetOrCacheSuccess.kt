/*
 * Hands a received response to the optional success callback; when that is null, nothing runs.
 */
package com.elrelio.logic.sys.base

import com.elrelio.service_lib.api.ComResp

//@Implement Net or cache success
private class NetOrCacheSuccess(
    private val success: ((ComResp) -> Unit)?
) : (ComResp) -> Unit {
    override fun invoke(net: ComResp) {
        this?.success?.invoke(net)
    }
}

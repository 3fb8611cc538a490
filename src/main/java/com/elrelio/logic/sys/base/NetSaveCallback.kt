/*
 * Handles a network response by letting apiCache intercept it and saving it to HttpCache under
 * apiCache's key, then forwarding it to success from the save callback.
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.logic.sys.http.HttpCache
import com.elrelio.service_lib.api.ComResp

internal class NetSaveCallback(
    private val apiCache: ApiCache,
    private val success: ((ComResp) -> Unit)?
) : (ComResp) -> Unit {
    override fun invoke(data: ComResp) {
        apiCache.cacheSaveIntercept(data)
        HttpCache.get().save(apiCache.key(), data) {
            success?.invoke(data)
        }
    }
}

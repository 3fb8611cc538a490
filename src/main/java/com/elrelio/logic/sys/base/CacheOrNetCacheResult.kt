/*
 * Hands the cached response to success, then fires a network request through the presenter,
 * passing only apiCache and loading false.
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.service_lib.api.ComResp

class CacheOrNetCacheResult(
    private val success: ((ComResp) -> Unit)?,
    private val presenter: BaseRCPresenter<*>,
    private val apiCache: ApiCache
) : (ComResp) -> Unit {
    override fun invoke(cache: ComResp) {
        this.success?.invoke(cache)
        presenter.net(apiCache, loading = false)
    }

}

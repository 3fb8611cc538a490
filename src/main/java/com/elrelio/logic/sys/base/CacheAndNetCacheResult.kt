/*
 * Delivers a cached response to success at once, then requests the network through the presenter,
 * passing error, start, finish and loading through unchanged.
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.logic.sys.http.HttpCache
import com.elrelio.logic.sys.http.HttpError
import com.elrelio.service_lib.api.ComResp

class CacheAndNetCacheResult(
    private val success: ((ComResp) -> Unit)?,
    private val presenter: BaseRCPresenter<*>,
    private val apiCache: ApiCache,
    private val error: ((HttpError) -> Unit)?,
    private val start: (() -> Unit)?,
    private val finish: (() -> Unit)?,
    private val loading: Boolean
) : (ComResp) -> Unit {

    override fun invoke(cache: ComResp) {
        success?.invoke(cache)
        presenter.net(
            apiCache, {
                // Fresh data reaches success only through HttpCache's diff callback, after being
                // compared against the cached response.
                HttpCache.get().diff(it, cache, {
                    this.success?.invoke(it)
                })
            }, this.error, start, finish, loading
        )
    }

}

/*
 * Handles a successful network response. It compares the response with the cached copy for this
 * request and saves it when needed. The caller learns through the Boolean whether the data is new.
 */
package com.elrelio.logic.sys.base

import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.logic.sys.http.HttpCache
import com.elrelio.service_lib.api.ComResp

/*
@Implement Compare the net result with the cache; save it when it differs or when there is no cache
*/
private class NetDiffSuccess(
    private val presenter: BaseRCPresenter,
    private val apiCache: ApiCache,
    private val success: ((ComResp, Boolean) -> Unit)?
) : (ComResp) -> Unit {
    override fun invoke(data: ComResp) {
        presenter.cache(apiCache, { cache ->
            HttpCache.get().diff(data, cache,
                {
                    // Data differs from the cache: the caller gets true first, and only then is
                    // the response intercepted and saved.
                    success?.invoke(data, true)
                    apiCache.cacheSaveIntercept(data)
                    HttpCache.get().save(apiCache.key(), data)
                },
                { success?.invoke(data, false) }
            )
        }, {
            // No cache exists: the response is intercepted and saved first, and the caller gets
            // true only from the save's completion callback.
            apiCache.cacheSaveIntercept(data)
            HttpCache.get().save(apiCache.key(), data) {
                success?.invoke(data, true)
            }
        })
    }
}

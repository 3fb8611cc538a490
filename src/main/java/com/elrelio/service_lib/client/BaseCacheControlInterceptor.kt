/*
 * Shared skeleton for the cache interceptors. For GET requests it reads two custom headers holding
 * seconds and turns them into age and stale. Subclasses can then rewrite the request before
 * proceeding and the response after it.
 */
package com.elrelio.service_lib.client

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

open class BaseCacheControlInterceptor : Interceptor {
    private val CACHE_CONTROL_AGE_SECOND = "Mba-Http-Cache-Age-Second" // 仅在有效期内 不请求网络
    private val CACHE_CONTROL_STALE_SECOND = "Mba-Http-Cache-Stale-Second" // 无网络 仅在保质期内 请求缓存

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // Non-GET calls skip both hooks and pass through unchanged.
        if (request.method != "GET") return chain.proceed(request)

        val ageList = request.headers(CACHE_CONTROL_AGE_SECOND)
        val staleList = request.headers(CACHE_CONTROL_STALE_SECOND)

        // Only the first value of each header is used, and a missing header becomes "" and
        // therefore 0.
        val age = getCacheControlAge(if (ageList.isEmpty()) "" else ageList[0])
        val stale = getCacheControlStale(if (staleList.isEmpty()) "" else staleList[0])

        var response = chain.proceed(getCacheRequest(request, age, stale))
        response = getCacheResponse(response, age, stale)
        return response
    }

    protected open fun getCacheRequest(request: Request, age: Int, stale: Int): Request {
        return request
    }

    protected open fun getCacheResponse(response: Response, age: Int, stale: Int): Response {
        return response
    }

    /**
     * Returns 0 when the text is not an integer: "60" gives 60, while "abc" or "" gives 0.
     */
    private fun getCacheControlAge(s: String): Int {
        var v = 0
        try {
            v = Integer.parseInt(s)
        } catch (e: NumberFormatException) {
        }

        return v
    }

    private fun getCacheControlStale(s: String): Int {
        var v = 0
        try {
            v = Integer.parseInt(s)
        } catch (e: NumberFormatException) {
        }

        return v
    }
}

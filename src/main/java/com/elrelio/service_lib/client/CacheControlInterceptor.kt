/*
 * Application interceptor that turns the per-request age and stale seconds into a standard
 * Cache-Control header, chosen by connectivity. It then maps an offline cache lookup that cannot
 * be satisfied to NoNetworkException.
 */
package com.elrelio.service_lib.client

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.elrelio.service_lib.R
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.TimeUnit

class CacheControlInterceptor private constructor() : BaseCacheControlInterceptor() {

    @Throws(NoNetworkException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = super.intercept(chain)
        // OkHttp returns a 504 with no network response when only-if-cached finds no usable entry.
        // The body is closed before throwing.
        if (response.code == 504 && response.networkResponse == null) {
            response.close()
            throw NoNetworkException(Utils.getApp().getString(R.string.com_network_error))
        }
        return response
    }

    override fun getCacheRequest(request: Request, age: Int, stale: Int): Request {
        val builder = request.newBuilder()
        // Caller-supplied cache headers are dropped so only the directive chosen below applies.
        builder.removeHeader("Cache-Control").removeHeader("Pragma")

        if (NetworkUtils.isConnected()) {
            // Online, age 0 always goes to the network, while age 60 lets a cached copy up to 60 s
            // old be served.
            if (age <= 0) {
                builder.cacheControl(CacheControl.FORCE_NETWORK)
                return builder.build()
            } else {
                builder.cacheControl(
                    CacheControl.Builder()
                        .maxAge(age, TimeUnit.SECONDS).build()
                )
                return builder.build()
            }
        } else {
            // Offline with stale 0, the request proceeds with no cache directive at all.
            if (stale <= 0) {
                return builder.build()
            } else {
                builder.cacheControl(
                    CacheControl.Builder()
                        .maxStale(stale,TimeUnit.SECONDS)
                        .onlyIfCached()
                        .build()
                )
                return builder.build()
            }
        }
    }

    companion object {
        fun addTo(builder: OkHttpClient.Builder) {
            builder.addInterceptor(CacheControlInterceptor())
        }
    }
}

/*
 * Network interceptor that strips the custom cache headers before the request leaves and rewrites
 * the response's Cache-Control, so the OkHttp disk cache stores the response with the requested
 * lifetime. It also records a time difference against the server's Date header in SPUtils under
 * server_time_diff.
 */
package com.elrelio.service_lib.client

import com.blankj.utilcode.util.NetworkUtils
import com.elneren.common.ext.toDate
import com.elneren.common.util.SPUtils
import com.elneren.common.util.TimeUtils
import com.elneren.common.util.logD
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.util.Date

class CacheControlNetworkInterceptor private constructor() : BaseCacheControlInterceptor() {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = super.intercept(chain)
        //非空即来至于网络
        if (response.networkResponse != null) {
            logD("networkResponse ${response.networkResponse}")

            // When no date is obtained, 0 is stored so an earlier difference is not kept.
            val date = response.header("Date")?.toDate()
            logD("get data from net ${response.request.url.encodedPath}")
            if (date != null) {
                val serialTime = TimeUtils.getTimeSpanByNow(date, 1)
                logD("get data from net time ${date} $serialTime ${Date().time}")
                SPUtils.instance.put("server_time_diff", serialTime)
            } else {
                SPUtils.instance.put("server_time_diff", 0)
            }
        } else if (response.cacheResponse != null) {
            logD("get data from cache ${response.request.url.encodedPath}")
        }
        return response
    }

    override fun getCacheRequest(request: Request, age: Int, stale: Int): Request {
        val builder = request.newBuilder()
        // These headers only steer the interceptors and are removed here so they are not sent to
        // the server.
        builder.removeHeader("Mba-Http-Cache-Age-Second")
            .removeHeader("Mba-Http-Cache-Stale-Second")
        return builder.build()
    }

    override fun getCacheResponse(response: Response, age: Int, stale: Int): Response {
        val builder = response.newBuilder()
        // Server cache headers are discarded. Online with age 60, the stored response gets
        // "public, max-age=60"; with age 0 it gets none.
        builder.removeHeader("Cache-Control").removeHeader("Pragma")
        if (NetworkUtils.isConnected()) {
            if (age <= 0) {
                return builder.build()
            } else {
                builder.header("Cache-Control", "public, max-age=$age")
                return builder.build()
            }
        } else {
            // Offline with stale 300, the header becomes "public, only-if-cached, max-stale=300";
            // stale 0 leaves no Cache-Control.
            if (stale <= 0) {
                return builder.build()
            } else {
                builder.header(
                    "Cache-Control",
                    "public, only-if-cached, max-stale=$stale"
                )
                return builder.build()
            }
        }
    }

    companion object {
        fun addTo(builder: OkHttpClient.Builder) {
            builder.addNetworkInterceptor(CacheControlNetworkInterceptor())
        }
    }
}

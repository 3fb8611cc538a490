/*
 * Rewrites a request's URL only when debug mode is on, the MOCK-API header is non-empty and the
 * URL begins with the base URL.
 */
package com.elrelio.service_lib.client

import com.elrelio.logic.config.MbaBuildConfig
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * debug模式下将带有MOCK-API头的请求转发到mock地址
 * */
class MockInterceptor : Interceptor {
    companion object {
        private const val HEADER_NAME = "MOCK-API"
        /**
         * Formatted as one "name: value" header line, so any non-empty value activates the
         * rewrite.
         */
        const val MOCK_API = "${HEADER_NAME}: remove-header-after-debugging"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (!MbaBuildConfig.isDebugMode()) {
            return chain.proceed(request)
        }
        val header = request.header(HEADER_NAME)
        if (header.isNullOrEmpty()) {
            return chain.proceed(request)
        } else {
            val url = request.url.toString()
            val baseUrl = MbaBuildConfig.baseUrl()
            if (!url.startsWith(baseUrl)) {
                return chain.proceed(request)
            } else {
                val urlMock = MbaBuildConfig.baseUrlMock()
                // The base prefix is replaced by the mock prefix, so base + "user/info" becomes
                // mock + "user/info". The MOCK-API header itself stays on the forwarded request.
                val finalUrl = url.replace(baseUrl, urlMock)
                request = request.newBuilder().url(finalUrl).build()
            }
        }
        return chain.proceed(request)
    }
}

/*
 * Stand-in for RetrofitUrlManager (not served by a registry): only the members the app calls.
 * with(builder) adds an interceptor that sends a request carrying a "Domain-Name: <name>" header
 * to the base url registered under that name by putDomain; other requests pass unchanged.
 */
package me.jessyan.retrofiturlmanager

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.ConcurrentHashMap

class RetrofitUrlManager private constructor() {
    private val domains = ConcurrentHashMap<String, HttpUrl>()
    private var debug = false
    private var advancedBase: HttpUrl? = null

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun putDomain(domainName: String, domainUrl: String) {
        domains[domainName] = domainUrl.toHttpUrl()
    }

    /** The base url whose path the swapped requests leave out before the domain's path is put in. */
    fun startAdvancedModel(baseUrl: String) {
        advancedBase = baseUrl.toHttpUrl()
    }

    fun with(builder: OkHttpClient.Builder): OkHttpClient.Builder =
        builder.addInterceptor { chain -> chain.proceed(processRequest(chain.request())) }

    fun processRequest(request: Request): Request {
        val name = request.header(DOMAIN_NAME) ?: return request
        val builder = request.newBuilder().removeHeader(DOMAIN_NAME)
        val domain = domains[name] ?: return builder.build()
        val basePath = advancedBase?.encodedPath?.takeIf { request.url.encodedPath.startsWith(it) } ?: "/"
        val relative = request.url.encodedPath.removePrefix(basePath).trimStart('/')
        val url = request.url.newBuilder().scheme(domain.scheme).host(domain.host).port(domain.port)
            .encodedPath(domain.encodedPath.trimEnd('/') + "/" + relative).build()
        if (debug) println("RetrofitUrlManager: ${request.url} -> $url")
        return builder.url(url).build()
    }

    companion object {
        const val DOMAIN_NAME = "Domain-Name"
        private val INSTANCE = RetrofitUrlManager()

        @JvmStatic
        fun getInstance(): RetrofitUrlManager = INSTANCE
    }
}

/*
 * Converts route strings to stripped paths and web URLs, and appends query pairs to URLs.
 */
package com.misalix.router

import com.elrelio.logic.config.MbaBuildConfig

object RouterUtils {
    private const val prefix = "https://www."

    fun getRealPath(path: String): String {
        // Adds a leading slash if it is missing, then strips "/mba", so "mba/home" and "/mba/home"
        // both give "/home".
        return (if (path.startsWith("/")) path else "/$path").removePrefix(RouterPath.ROUTER_BASE)
    }

    // The app's own pages are https://www.<web_domain>.com/…
    private fun webDomain() = MbaBuildConfig.baseWebUrl() + ".com"

    fun getUrlFromPath(path: String): String {
        return prefix + webDomain() + getRealPath(path)
    }

    // The host of the app's own pages or any subdomain of it, ignoring case: with web_domain "x",
    // "x.com" and "www.x.com" pass, while "notx.com" and "agreement.x" fail.
    fun isWebHost(host: String?): Boolean {
        host ?: return false
        val domain = webDomain()
        return host.equals(domain, ignoreCase = true) || host.endsWith(".$domain", ignoreCase = true)
    }

    //参数格式 key = value，多参数需要用数组表达。例如： pairOf("quesIds", "a,b,c"),pairOf("quesItemId", "a,b,c")
    // Each key=value is appended as given, unencoded, after "?" when the URL has no query yet and
    // after "&" otherwise, as appendPairToUrlV2 does: "a" plus x=1 and y=2 gives "a?x=1&y=2".
    fun appendPairToUrl(url: String, pair: Array<Pair<String, String>>): String = appendPairToUrlV2(url, pair)

    //两个参数到n个参数
    fun appendPairToUrlV2(url: String, pair: Array<Pair<String, String>>): String {
        return StringBuilder(url).apply {
            if (pair.isNotEmpty()) {
                pair.forEach {
                    // Checks the builder, not the original url, so an existing query or an earlier
                    // pair gets "&": "a?x=1" plus b=2 gives "a?x=1&b=2".
                    if (contains("?")) append("&") else append("?")
                    append("${it.first}=${it.second}")
                }
            }
        }.toString()
    }
}

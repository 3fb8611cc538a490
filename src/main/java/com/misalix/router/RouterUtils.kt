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

    fun getUrlFromPath(path: String): String {
        return prefix + MbaBuildConfig.baseWebUrl() + ".com" + getRealPath(path)
    }

    //参数格式 key = value，多参数需要用数组表达。例如： pairOf("quesIds", "a,b,c"),pairOf("quesItemId", "a,b,c")
    fun appendPairToUrl(url: String, pair: Array<Pair<String, String>>): String {
        return StringBuilder(url).apply {
            // Adds "?" once, then appends each key=value as given, unencoded and with no separator
            // between pairs.
            if (pair.isNotEmpty()) append("?")
            pair.forEach {
                append("${it.first}=${it.second}")
            }
        }.toString()
    }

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

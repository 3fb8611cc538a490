/*
 * Builds routed url strings by appending query pairs, and reads typed parameters back from either
 * the url stored in an intent or its extras. addRouterParam underlies the add* helpers.
 * getToMbaUri decides which source mbaExtra and IntentParams read. toSafeInt and toSafeLong turn
 * query text into numbers without throwing.
 */
@file:JvmName("IntentParamsKt")

package com.misalix.router

import android.content.Intent
import android.net.Uri

fun String?.addRouterParam(vararg pair: Pair<String, Any>): String? {
    if (null == this || this.isEmpty()) return this

    // The url is kept as given and the new values are appended unencoded after it.
    val decodeUrl = this

    // For example, "page?a=1" with ("b" to 2) gives "page?a=1&b=2", while "page" gives "page?b=2".
    val separator = if (decodeUrl.contains("?")) {
        "&"
    } else {
        "?"
    }

    val params = pair.joinToString(separator = "&") {
        "${it.first}=${it.second}"
    }

    return "$decodeUrl$separator$params"
}

fun String?.addFromParam(string: String) = this?.addRouterParam("from_source" to string)

fun String?.addEntranceId(string: String) = this?.addRouterParam("entranceId" to string)

fun String?.addQuesEnableCache() = this?.addRouterParam("enableCache" to true)

/**
 * Forms that take the url as first argument.
 */
@JvmName("addRouterParamTo")
fun addRouterParam(url: String?, vararg pair: Pair<String, Any>): String? = url.addRouterParam(*pair)

@JvmName("addFromParamTo")
fun addFromParam(url: String?, string: String) = url.addFromParam(string)

@JvmName("addQuesEnableCacheTo")
fun addQuesEnableCache(url: String?) = url.addQuesEnableCache()



/**
 * Null when the intent is null or has no url extra.
 */
fun Intent?.getToMbaUri(): Uri? = this?.getStringExtra(RouteConstant.ROUTER_PARAM)?.let { Uri.parse(it) }

/**
 * Property and call forms of getToMbaUri, and the form that takes the intent as argument.
 */
val Intent?.toMbaUri: Uri?
    @JvmName("toMbaUriOf") get() = getToMbaUri()

@JvmName("toMbaUriCall")
fun Intent?.toMbaUri(): Uri? = getToMbaUri()

@JvmName("toMbaUriOfIntent")
fun getToMbaUri(intent: Intent?): Uri? = intent.getToMbaUri()

/**
 * Reads a parameter from the query of the routed url if the intent carries one,
 * otherwise from the intent extras.
 */
inline fun <reified T : Any> Intent?.mbaExtra(key: String, def: T? = null): T? {
    val toMbaUri = getToMbaUri();
    if (toMbaUri == null) {
        return when (T::class) {
            String::class -> {
                this?.getStringExtra(key) ?: def
            }

            Boolean::class -> {
                // The fallback is def when it is a Boolean, otherwise false.
                this?.getBooleanExtra(key, def as? Boolean ?: false)
            }

            Int::class -> {
                this?.getIntExtra(key, def as? Int ?: 0)
            }

            Long::class -> {
                this?.getLongExtra(key, def as? Long ?: 0)
            }
            else -> {
                null
            }
        } as? T
    } else {
        return when (T::class) {
            String::class -> {
                toMbaUri.getQueryParameter(key)
            }
            Boolean::class -> {
                toMbaUri?.getBooleanQueryParameter(key, def as? Boolean ?: false)
            }
            Int::class -> {
                // A present value that fails to parse gives 0 here, not def; def applies only when
                // the key is absent.
                toMbaUri?.getQueryParameter(key)?.toSafeInt()
            }
            Long::class -> {
                toMbaUri?.getQueryParameter(key)?.toSafeLong()
            }
            else -> {
                null
            }
        } as? T ?: def
    }
}

fun String?.toSafeInt(defaultValue: Int = 0): Int {
    // Surrounding whitespace is trimmed, so " 42 " parses to 42, while null or blank gives the
    // default.
    return if (this.isNullOrBlank()) defaultValue else {
        try {
            Integer.parseInt(this.trim())
        } catch (ignore: NumberFormatException) {
            defaultValue
        }
    }
}

fun String?.toSafeLong(defaultValue: Long = 0L): Long {
    return if (this.isNullOrBlank()) defaultValue else {
        try {
            java.lang.Long.parseLong(this.trim())
        } catch (ignore: NumberFormatException) {
            defaultValue
        }
    }
}

/*
 * Reads typed parameters from an Intent. It prefers the query of the url stored under
 * RouteConstant.ROUTER_PARAM and otherwise uses the intent extras. The uri is parsed once at
 * construction, so every getter reads from the same source. Each getter returns its def when the
 * key is missing.
 */
package com.misalix.router

import android.content.Intent
import android.net.Uri
import kotlin.DeprecationLevel

@Deprecated(message = "建议使用上面的扩展方法处理参数的获取", level = DeprecationLevel.WARNING)
class IntentParams(private val intent: Intent) {

    /**
     * Null when the intent has no url extra, which switches every getter to the extras.
     */
    private val uri: Uri? = intent.getToMbaUri()

    fun getString(key: String, def: String = ""): String {
        return if (uri != null) {
            uri.getQueryParameter(key) ?: def
        } else {
            intent.getStringExtra(key) ?: def
        }
    }

    fun getBoolean(key: String, def: Boolean = false): Boolean {
        return if (uri != null) {
            uri.getBooleanQueryParameter(key, def)
        } else {
            intent.getBooleanExtra(key, def)
        }
    }

    fun getInt(key: String, def: Int = 0): Int {
        return if (uri != null) {
            val value = uri.getQueryParameter(key)
            if (value == null) {
                def
            } else {
                // A present but non-numeric value such as "abc" returns def instead of throwing.
                try {
                    Integer.parseInt(value)
                } catch (ignore: NumberFormatException) {
                    def
                }
            }
        } else {
            intent.getIntExtra(key, def)
        }
    }

    fun getLong(key: String, def: Long = 0): Long {
        return if (uri != null) {
            val value = uri.getQueryParameter(key)
            if (value == null) {
                def
            } else {
                try {
                    java.lang.Long.parseLong(value)
                } catch (ignore: NumberFormatException) {
                    def
                }
            }
        } else {
            intent.getLongExtra(key, def)
        }
    }

    companion object {
        fun with(intent: Intent) = IntentParams(intent)
    }
}

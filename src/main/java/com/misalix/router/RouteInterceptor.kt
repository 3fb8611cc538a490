/*
 * Declares one hook that maps a url string to another string.
 */
package com.misalix.router

@Deprecated("统一使用ARouter的拦截器机制")
interface RouteInterceptor {
    fun intercept(url: String?): String?
}

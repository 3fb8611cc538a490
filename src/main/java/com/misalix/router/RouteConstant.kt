/*
 * Names the intent extra keys that carry routed url strings.
 */
package com.misalix.router

object RouteConstant {

    const val ROUTER_PARAM = "url"

    const val ROUTER_ORIGINAL = "original_url"

}

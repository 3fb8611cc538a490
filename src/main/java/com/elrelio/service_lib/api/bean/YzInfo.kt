/*
 * Cookie key, cookie value and access token strings, all defaulted so no arguments are required.
 */
package com.elrelio.service_lib.api.bean

data class YzInfo(
    val cookieKey: String = "",
    val cookieValue: String = "",
    val accessToken: String = ""
)

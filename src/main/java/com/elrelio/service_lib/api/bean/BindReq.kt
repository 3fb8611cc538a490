/*
 * Bind request where only loginWay is required; every other field defaults to an empty string.
 */
package com.elrelio.service_lib.api.bean

data class BindReq(
    val loginWay: Int,
    val mobile: String = "",
    val authCode: String? = "",
    val openId: String? = "",
    val unionId: String? = "",
    val accessToken: String? = "",
    val phoneType: String = "",
    val appid: String = ""
)

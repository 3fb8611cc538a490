/*
 * Immutable payment-order values; only `package` has a default, so callers must supply every other
 * field.
 */
package com.elrelio.service_lib.api.bean

data class WeixinPay(
    val appId: String,
    val codeUrl: String,
    val nonceStr: String,
    val `package`: String = "Sign=WXPay",
    val partnerId: String,
    val prepayId: String,
    val sign: String,
    val timeStamp: String,
    val tradeType: String
)

/*
 * Mutable, nullable coin and day counts with a check flag, false by default.
 */
package com.elrelio.service_lib.api.bean

data class CoinConfig(
    var coinNum: Int?,
    var days: Int?,
    var check: Boolean = false
)

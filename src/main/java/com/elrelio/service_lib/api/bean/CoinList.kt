/*
 * Wraps one page of CoinInfo records with current, size and total counts, all nullable.
 */
package com.elrelio.service_lib.api.bean

data class CoinList(
    val current: Int?,
    val list: List<CoinInfo>?,
    val size: Int?,
    val total: Int?
)
